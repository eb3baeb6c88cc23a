package app.ads

import android.os.SystemClock
import pl.bralavia.funnyweather.support.AdBannerView

/**
 * Passes an ad's events on to [listener], which its owner may swap at any time (null drops them), by [kind]:
 * 0, the load of [owner], an [AdLoader]: success marks the ad loaded and resets the backoff, a failure
 * schedules a retry after the loader's backoff delay; 1, the banner of [owner], an [AdBannerView]: its
 * request log is told of each result.
 */
class RetryTask(private val owner: Any, private val kind: Int) : AdListener2, Runnable {

    @JvmField
    @Volatile
    var listener: AdListener2? = null

    override fun onAdLoaded() {
        if (kind != 0) {
            (owner as AdBannerView).adLogger.requestSucceeded()
            listener?.onAdLoaded()
            return
        }
        val loader = owner as AdLoader
        loader.loadedAt = SystemClock.elapsedRealtime()
        loader.loading = false
        loader.backoff.count = 0
        loader.handler.removeCallbacks(this)
        loader.tracker.onLoadFinished(false)
        listener?.onAdLoaded()
        loader.onFinished?.invoke()
    }

    override fun onAdFailed(error: AdError2) {
        if (kind != 0) (owner as AdBannerView).adLogger.requestFailed()
        listener?.onAdFailed(error)
        if (kind != 0) return
        val loader = owner as AdLoader
        loader.onLoadFailed()
        loader.handler.removeCallbacks(this)
        loader.handler.postDelayed(this, loader.backoff.nextDelay())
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

    /** The loader's retry: loads again unless a valid ad came meanwhile. */
    override fun run() {
        (owner as AdLoader).loadAd(false)
    }
}
