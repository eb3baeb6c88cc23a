package ads

import app.ads.AdError2
import app.ads.AdListener2
import app.ads.AdRevenue
import pl.bralavia.funnyweather.support.AdBannerView

/**
 * The banner wrapper's listener inside [view]; passes every event on to [listener], which the
 * screen may swap at any time (null drops the events).
 */
class AdListenerHolder(private val view: AdBannerView) : AdListener2 {
    @Volatile
    var listener: AdListener2? = null

    override fun onAdLoaded() {
        view.adLogger.requestSucceeded()
        listener?.onAdLoaded()
    }

    override fun onAdFailed(error: AdError2) {
        view.adLogger.requestFailed()
        listener?.onAdFailed(error)
    }

    override fun onAdImpression() {
        listener?.onAdImpression()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdClosed() {
        listener?.onAdClosed()
    }

    override fun onAdRevenue(revenue: AdRevenue?) {
        listener?.onAdRevenue(revenue)
    }
}
