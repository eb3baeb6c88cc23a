package app.placement

import ads.bridge.AdMobInterstitialWrapper
import android.app.Activity
import app.ads.AdListener2
import pl.bralavia.funnyweather.ads.AdExceptionWrapper
import prirolix.InMobiFullScreenWrapper

/**
 * The interstitial of one ad network: an AdMob interstitial ([admob]) or an InMobi full-screen ad
 * ([inMobi]), exactly one of them set. Every SDK call rethrows failures as AdExceptionWrapper,
 * except OutOfMemoryError, which propagates unchanged.
 */
class InterstitialAd2 private constructor(
    private val admob: AdMobInterstitialWrapper?,
    private val inMobi: InMobiFullScreenWrapper?,
) {
    constructor(admob: AdMobInterstitialWrapper) : this(admob, null)
    constructor(inMobi: InMobiFullScreenWrapper) : this(null, inMobi)

    /** Told about load and show events of the ad. */
    var listener: AdListener2?
        get() = admob?.listener ?: inMobi?.listener
        set(value) {
            admob?.listener = value
            inMobi?.listener = value
        }

    fun load() = sdkCall {
        admob?.load()
        inMobi?.load()
    }

    /** Shows the loaded ad over [activity]; false when none is loaded. */
    fun showOn(activity: Activity): Boolean = sdkCall {
        admob?.show(activity) ?: inMobi!!.show()
    }

    private inline fun <T> sdkCall(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
}
