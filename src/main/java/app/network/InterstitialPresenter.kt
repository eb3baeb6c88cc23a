/*
 * Shows a placement's interstitial when its holder exists and pacing allows it. On a successful
 * show it toasts an ad label and restarts pacing. A show that returns false or throws is logged to
 * analytics, and the placement's fallback loader is asked to load again.
 */
package app.network

import app.ads.AdError2
import app.placement.ActiveLocation
import app.util2.ToastLength
import pl.bralavia.funnyweather.AdTypeInterstitial
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.RemoteSettings
import pl.bralavia.funnyweather.ads.AdExceptionWrapper
import pl.bralavia.funnyweather.shared.R
import reporting.reportException

/** Shows interstitial ads of an ad placement. */
object InterstitialPresenter {

    /**
     * Shows the interstitial of [location], defaulting to the whole app. When the ad fails to show,
     * the failure is logged and the fallback loader is asked to load again.
     */
    @JvmStatic
    fun showInterstitial(
        location: ActiveLocation?,
        activity: BaseActivity,
        ignoreTime: Boolean
    ) {

        val safeLocation = location ?: ActiveLocation.WHOLE_APP
        val holder = safeLocation.holder()
        // Starts true so that a show skipped for a missing holder or for pacing logs no failure
        // and retries nothing. Only a false showOn or an SDK exception clears it.
        var wasDisplayed = true
        // A caller's ignoreTime bypasses pacing only when the remote setting also allows it.
        if (holder != null && safeLocation.allowsShow(ignoreTime &&
                    RemoteSettings.INTERSTITIALS_ALLOW_SHOW_IGNORING_TIME.value()))
        {
            try {
                wasDisplayed = holder.ad.showOn(activity)
                if (wasDisplayed) {
                    ToastLength.showToastFromResource(
                        activity,
                        R.string.ad_label_toast,
                        ToastLength.LENGTH_SHORT
                    )
                    // Restarts the placement's three-minute pacing and begins loading the next ad.
                    holder.markShown()
                }
            }
            catch (e: AdExceptionWrapper) {
                reportException(true, e)
                wasDisplayed = false
            }
        }

        if (!wasDisplayed) {
            AnalyticsLogger.instance.logAdViewLoadFailure(
                AdError2.INTERSTITIAL_NOT_LOADED,
                AdTypeInterstitial.INTERSTITIAL,
                "inter"
            )
            val tracker = safeLocation.fallback

            tracker?.retryTask?.also {
                it.run()
            }
        }
    }
}
