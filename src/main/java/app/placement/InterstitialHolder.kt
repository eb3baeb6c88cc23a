package app.placement

import ads.bridge.AdMobInterstitialWrapper
import android.os.SystemClock
import app.ads.AdLoader2
import app.ads.AnalyticsAdListener
import pl.bralavia.funnyweather.AdTypeInterstitial
import pl.bralavia.funnyweather.support.LApplication
import prirolix.InMobiFullScreenWrapper

/** The interstitial of [location] from ad [network], with the loader that paces its loads. */
class InterstitialHolder(
    private val location: ActiveLocation,
    app: LApplication,
    network: AdLoader2,
) {
    @JvmField
    val ad: InterstitialAd2 = when (network) {
        AdLoader2.DEFAULT -> InterstitialAd2(AdMobInterstitialWrapper(app, location.adUnitName, ADMOB_UNIT_ID))
        AdLoader2.INMOBI -> InterstitialAd2(InMobiFullScreenWrapper(app, "InMobiInterstitialWrapper", INMOBI_PLACEMENT_ID))
    }

    @JvmField
    val adLoader = InterstitialLoader(network, ad)

    init {
        adLoader.retryTask.listener = AnalyticsAdListener(AdTypeInterstitial.INTERSTITIAL, location.adUnitName, false)
    }

    /** The ad was shown: it is used up, the next one loads, and the placement's pacing restarts. */
    fun markShown() {
        location.lastShownAt = SystemClock.elapsedRealtime()
        adLoader.loadedAt = null
        adLoader.loadAd(false)
    }

    private companion object {
        // Placeholder ids, as every ad unit id of this tree.
        const val ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
        const val INMOBI_PLACEMENT_ID = 1000000000000L
    }
}
