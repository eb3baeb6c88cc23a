package ads.bridge

import android.app.Activity
import android.content.Context
import app.ads.AdListener2
import app.ads.AdRequestFactory
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * An AdMob interstitial of [adUnitId] ([adUnitName] labels logs). The loaded ad is kept in
 * [interstitialAd] until shown; events go to [listener].
 */
class AdMobInterstitialWrapper(
    private val context: Context,
    @JvmField val adUnitName: String,
    private val adUnitId: String,
) {
    @JvmField
    var listener: AdListener2? = null

    @JvmField
    var interstitialAd: InterstitialAd? = null

    fun load() {
        InterstitialAd.load(context, adUnitId, AdRequestFactory.createRequest(), AdMobInterstitialLoadCallback(this))
    }

    /** Shows the loaded ad once; false when none is loaded. */
    fun show(activity: Activity): Boolean {
        val ad = interstitialAd ?: return false
        interstitialAd = null
        ad.show(activity)
        return true
    }
}
