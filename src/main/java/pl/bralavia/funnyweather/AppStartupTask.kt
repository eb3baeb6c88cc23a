/*
 * Runs the activity's startup steps as a suspending task. It notifies the app listener, refreshes
 * SDK state and waits for the remote config component. It then pauses for an optional delay and
 * starts an ad load if ads are enabled.
 */
package pl.bralavia.funnyweather

import app.placement.ActiveLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import config.ConfigSource

class AppStartupTask(private val activity: BaseActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.app.notifyListener(activity.lifecycleObserver)

        SdkStateRefresher.refreshAll()
        AsyncInitManager.awaitComponent(ConfigSource.REMOTE_CONFIG)

        // The wait is 2048 ms when the delayed interstitial flag is on, and none otherwise.
        val delayMillis = if (BillingFlags.DELAYED_AD_REQUESTS_INTERSTITIAL.isEnabled())
            2048L
        else
            0L

        delay(delayMillis)

        // This check comes after the delay because the activity can be destroyed while the task
        // waits.
        if (activity.app.areAdsEnabled() && !activity.isDestroyed) {
            (activity.wholeAppScope ?: ActiveLocation.WHOLE_APP)
                    .acquireAdHolder()
                    ?.adLoader
                    ?.load(false)
        }
    }
}
