/*
 * Wraps a TopicsClient so callers get topics as a ListenableFuture, and builds one from a Context
 * only where the AdServices topics API is present. fetchTopics starts the suspend call on the main
 * dispatcher and bridges its outcome into the future.
 */
package app.topics

import app.sdk.SdkVersionHelper
import app.topics2.GetTopicsRequestParams
import app.topics2.TopicList
import app.topics2.TopicsClient
import app.topics2.TopicsRequestFactory
import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build

import com.google.common.util.concurrent.ListenableFuture

class TopicsProvider(
    val delegate: TopicsClient
) {

    fun fetchTopics(request: GetTopicsRequestParams): ListenableFuture<TopicList> {
        val deferred = CoroutineScope(Dispatchers.Main).async {
            fetchTopicsCoroutine(this@TopicsProvider, request)
        }
        return CallbackToFutureAdapter.getFuture { completer ->
            deferred.invokeOnCompletion { error ->
                when (error) {
                    // A normal completion sets the result, a CancellationException cancels the
                    // future, and any other throwable fails the future with it.
                    null -> completer.set(deferred.getCompleted())
                    is kotlinx.coroutines.CancellationException -> completer.setCancelled()
                    else -> completer.setException(error)
                }
            }
            "TopicsProvider.fetchTopics"
        }
    }

    companion object {
        fun fromContext(context: Context): TopicsProvider? {
            val sdk = Build.VERSION.SDK_INT
            // The AdServices version is read only on API 30 and above, and counts as 0 below that.
            // Version 5 or higher builds the factory with 1, and exactly 4 builds it with 0. For
            // example, version 3 returns null.
            val version = if (sdk >= 30) SdkVersionHelper.adServicesVersion() else 0
            val client: TopicsRequestFactory? = if (version >= 5) {
                val manager: TopicsManager = context.getSystemService(TopicsManager::class.java)!!
                TopicsRequestFactory(manager, 1)
            } else if ((if (sdk >= 30) SdkVersionHelper.adServicesVersion() else 0) == 4) {
                val manager: TopicsManager = context.getSystemService(TopicsManager::class.java)!!
                TopicsRequestFactory(manager, 0)
            } else {
                null
            }
            return if (client != null) TopicsProvider(client) else null
        }
    }
}
