package app.placement

import app.ads.AdLoader
import app.ads.AdLoader2
import java.util.concurrent.TimeUnit
import pl.bralavia.funnyweather.AdTypeInterstitial
import reporting.ErrorReporter

/** Load pacing of the interstitial [ad]; its load events go to the loader's retry task. */
class InterstitialLoader(
    network: AdLoader2,
    @JvmField val ad: InterstitialAd2,
) : AdLoader("inter", AdTypeInterstitial.INTERSTITIAL, network, { ErrorReporter.getApplication().areAdsEnabled() }) {

    init {
        ad.listener = retryTask
    }

    /** Loads the interstitial unless a valid one is there (or [force]). */
    fun load(force: Boolean) = loadAd(force)

    override fun loadAd(force: Boolean) {
        val wasLoading = loading
        super.loadAd(force)
        if (loading && !wasLoading) {
            ad.load()
        }
    }

    /** A loaded interstitial may be shown up to an hour after it was loaded. */
    override fun getValidityMillis(): Long = TimeUnit.HOURS.toMillis(1)
}
