package app.topics

import app.topics2.GetTopicsRequestParams

internal suspend fun fetchTopicsCoroutine(
    client: TopicsProvider,
    request: GetTopicsRequestParams
): Any? {
    // Forwards to the provider's delegate. Exceptions propagate to the calling coroutine.
    return client.delegate.getTopics(request)
}
