package pl.bralavia.funnyweather

import ads.AdScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import startup.ConfigSource

class AppStartupTask(private val activity: BaseActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.app.notifyListener(activity.lifecycleObserver)

        Callback.refreshAll()
        // Remote config must be loaded before the flag below is read.
        AsyncInitManager.awaitComponent(ConfigSource.REMOTE_CONFIG)

        // When the flag is enabled, the ad request waits 2048 ms.
        val delayMillis = if (BillingFlags.DELAYED_AD_REQUESTS_INTERSTITIAL.isEnabled())
            2048L
        else
            0L

        delay(delayMillis)

        // The activity can be destroyed during the delay, so it is checked after waiting.
        if (activity.app.areAdsEnabled() && !activity.isDestroyed) {
            (activity.getWholeAppScope() ?: AdScope.WHOLE_APP)
                    .acquireAdHolder()
                    ?.adLoader
                    ?.load(false)
        }
    }
}
