package app.topics

import app.futures.FutureAdapters
import app.sdk.SdkVersionHelper
import app.topics2.GetTopicsRequestParams
import app.topics2.TopicsClient
import app.topics2.TopicsClientImpl
import app.work.CoroutineLauncher
import app.work.MainDispatcherHolder
import app.work.ScopeUtils

import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build

import com.google.common.util.concurrent.D_2

class TopicsProvider(
    val delegate: TopicsClient
) {

    /**
     * The request runs in a scope on the main dispatcher, and its result is exposed as a
     * listenable future.
     */
    fun fetchTopics(request: GetTopicsRequestParams): D_2<*> {
        return FutureAdapters.asListenableFuture(
            CoroutineLauncher.startAsync(ScopeUtils.scopeOf(MainDispatcherHolder.dispatcher)) {
                fetchTopicsCoroutine(this@TopicsProvider, request)
            }
        )
    }

    companion object {
        fun fromContext(context: Context): TopicsProvider? {
            val sdk = Build.VERSION.SDK_INT
            // The ad services version is only queried on API 30 and above. Below that it counts as
            // 0, so no client is created.
            val version = if (sdk >= 30) SdkVersionHelper.adServicesVersion() else 0
            // Version 5 or higher builds a client with 1, exactly 4 builds one with 0, and
            // anything lower returns null.
            val client: TopicsClientImpl? = if (version >= 5) {
                val manager: TopicsManager = context.getSystemService(TopicsManager::class.java)
                TopicsClientImpl(manager, 1)
            } else if ((if (sdk >= 30) SdkVersionHelper.adServicesVersion() else 0) == 4) {
                val manager: TopicsManager = context.getSystemService(TopicsManager::class.java)
                TopicsClientImpl(manager, 0)
            } else {
                null
            }
            return if (client != null) TopicsProvider(client) else null
        }
    }
}
