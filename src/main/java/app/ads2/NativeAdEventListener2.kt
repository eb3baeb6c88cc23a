/*
 * Passes each native ad the SDK loads to its loader, and each paid event to the loader's revenue
 * listener.
 */
package app.ads2

import app.ads.AdListener2
import app.ads.AdRevenue
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdEventListener2(
    @JvmField val owner: AdMobNativeAdLoader
) : NativeAd.OnNativeAdLoadedListener, OnPaidEventListener {
    /**
     * Micros become currency units, so 1,250,000 becomes 1.25.
     */
    override fun onPaidEvent(value: AdValue) {
        (owner.listener.target as AdListener2?)?.onAdRevenue(
            AdRevenue(value.currencyCode, value.valueMicros / 1e6)
        )
    }

    override fun onNativeAdLoaded(ad: NativeAd) {
        owner.onAdLoaded(AdMobNativeAd(ad))
        ad.onPaidEventListener = NativeAdEventListener2(owner)
    }
}
