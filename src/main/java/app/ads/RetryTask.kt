package app.ads

import android.os.SystemClock

/**
 * Load events of [loader]'s ad. Success marks the ad loaded and resets the backoff; a failure
 * schedules a retry after the loader's backoff delay. Every event is passed on to [listener].
 */
class RetryTask(private val loader: AdLoader) : AdListener2, Runnable {

    @JvmField
    var listener: AdListener2? = null

    override fun onAdLoaded() {
        loader.loadedAt = SystemClock.elapsedRealtime()
        loader.loading = false
        loader.backoff.count = 0
        loader.handler.removeCallbacks(this)
        loader.tracker.onLoadFinished(false)
        listener?.onAdLoaded()
        loader.onFinished?.invoke()
    }

    override fun onAdFailed(error: AdError2) {
        listener?.onAdFailed(error)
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

    /** The retry: loads again unless a valid ad came meanwhile. */
    override fun run() {
        loader.loadAd(false)
    }
}
