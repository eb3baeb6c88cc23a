package app.ads2

import ads.bridge.ForwardingAdListener
import ads.slot.NativeAd2
import ads.slot.NativeAdRequester
import ads.slot.StateForwarder
import android.content.Context
import app.ads.AdListener2
import app.ads.AdRequestFactory
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Requests AdMob native ads of [unitId]. Load events go to [listener]; each loaded ad to
 * [stateForwarder].
 */
class AdMobNativeAdLoader(
    private val context: Context,
    private val unitId: String,
    @JvmField val listener: ForwardingAdListener,
    private val stateForwarder: StateForwarder,
) : NativeAdRequester() {

    override fun load() {
        val options = NativeAdOptions.Builder()
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()
        AdLoader.Builder(context, unitId)
            .forNativeAd(NativeAdEventListener2(this))
            .withAdListener(listener)
            .withNativeAdOptions(options)
            .build()
            .loadAd(AdRequestFactory.createRequest())
    }

    /** Delivers the ad, then reports the load to the slot's listener together with it. */
    fun onAdLoaded(ad: NativeAd2) {
        stateForwarder(ad)
        (listener.target as AdListener2?)?.onAdLoaded()
    }
}
