// Stand-in for the Google Mobile Ads SDK mediation API (not served here): the adapter-side types
// the app's ad listener forwards to. Nothing here loads an ad. The two custom-format callbacks of
// MediationNativeListener are obfuscated (zzc/zze) in the SDK; they carry readable names here.
package com.google.android.gms.ads.mediation

import android.os.Bundle
import com.google.ads.mediation.AbstractAdViewAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/** Told by a native mediation adapter what happened to its ad. */
interface MediationNativeListener {
    fun onAdLoaded(adapter: AbstractAdViewAdapter, mapper: UnifiedNativeAdMapper)
    fun onAdOpened(adapter: AbstractAdViewAdapter)
    fun onAdClosed(adapter: AbstractAdViewAdapter)
    fun onAdFailedToLoad(adapter: AbstractAdViewAdapter, adError: AdError)
    fun onAdClicked(adapter: AbstractAdViewAdapter)
    fun onAdImpression(adapter: AbstractAdViewAdapter)
    fun onCustomFormatAdLoaded(adapter: AbstractAdViewAdapter, ad: NativeCustomFormatAd)
    fun onCustomClick(adapter: AbstractAdViewAdapter, ad: NativeCustomFormatAd, assetName: String)
}

/** The assets of a mediated native ad, handed to MediationNativeListener.onAdLoaded. */
open class UnifiedNativeAdMapper {
    var headline: String? = null
    var images: List<NativeAd.Image> = emptyList()
    var body: String? = null
    var icon: NativeAd.Image? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var starRating: Double? = null
    var store: String? = null
    var price: String? = null
    var mediaContent: MediaContent? = null
    var extras: Bundle = Bundle()
    var overrideImpressionRecording: Boolean = false
    var overrideClickHandling: Boolean = false
}
