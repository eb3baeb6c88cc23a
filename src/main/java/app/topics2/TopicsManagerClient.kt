/*
 * Turns the platform's callback-based topics call into a suspending one: getTopics builds the
 * request through the overridable buildRequest, waits for the OutcomeReceiver and wraps the
 * response's topics in a TopicList.
 */
package app.topics2

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint
import android.os.OutcomeReceiver
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [TopicsClient] on the platform [TopicsManager] (AdServices extension 4 and later). The request
 * built here carries the ads SDK name only; newer versions add more in [buildRequest].
 */
@SuppressLint("NewApi")
open class TopicsManagerClient(private val manager: TopicsManager) : TopicsClient() {

    open fun buildRequest(params: GetTopicsRequestParams): GetTopicsRequest =
        GetTopicsRequest.Builder()
            .setAdsSdkName(params.adsSdkName)
            .build()

    @SuppressLint("MissingPermission")
    override suspend fun getTopics(request: GetTopicsRequestParams): TopicList {
        // Runnable::run runs the callback on whatever thread the platform invokes the executor
        // from, so no executor has to be created or shut down.
        val response = suspendCancellableCoroutine<GetTopicsResponse> { continuation ->
            manager.getTopics(
                buildRequest(request),
                Runnable::run,
                object : OutcomeReceiver<GetTopicsResponse, Exception> {
                    override fun onResult(result: GetTopicsResponse) {
                        continuation.resume(result)
                    }

                    // The platform's exception reaches the caller of getTopics unchanged, with no
                    // wrapping or retry.
                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                },
            )
        }
        return TopicList(response.topics)
    }
}
