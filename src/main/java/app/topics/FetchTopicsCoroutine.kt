/*
 * Suspends on the provider's TopicsClient delegate to get topics for one request.
 */
package app.topics

import app.topics2.GetTopicsRequestParams
import app.topics2.TopicList

internal suspend fun fetchTopicsCoroutine(
    client: TopicsProvider,
    request: GetTopicsRequestParams
): TopicList {
    return client.delegate.getTopics(request)
}
