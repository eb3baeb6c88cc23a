/*
 * Forwards ad callbacks for one ad unit to the analytics logger as events, ignoring the load and
 * close callbacks.
 */
package app.ads

import pl.bralavia.funnyweather.AdType
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.AnalyticsHelper

class AnalyticsAdListener(
    private val adType: AdType,
    private val adUnit: String,
    private val banner: Boolean
) : AdListener2 {

    override fun onAdLoaded() {}

    override fun onAdImpression() {
        // The banner flag chooses between the banner and native impression event names for the
        // same logging call.
        if (banner) AnalyticsLogger.instance.logBannerAction(adUnit, "l_ad_banner_impression") else AnalyticsLogger.instance.logBannerAction(adUnit, "l_ad_native_impression")
    }

    override fun onAdFailed(error: AdError2) {
        AnalyticsLogger.instance.logAdViewLoadFailure(error, adType, adUnit)
    }

    override fun onAdClosed() {}

    override fun onAdClicked() {
        AnalyticsLogger.instance.sendEvent(AnalyticsHelper.bundleOrNull(adUnit), "l_ad_click")
    }

    /**
     * The revenue may be null and is passed on to the logger unchanged.
     */
    override fun onAdRevenue(revenue: AdRevenue?) {
        AnalyticsLogger.instance.logAdRevenue("l_ad_revenue", adType, adUnit, revenue)
    }
}
