// Stand-in for the Google Mobile Ads SDK native ad API (not served here): no custom format ad is
// ever loaded.
package com.google.android.gms.ads.nativead

/** A native ad of a publisher-defined custom format. */
abstract class NativeCustomFormatAd {
    fun interface OnCustomFormatAdLoadedListener {
        fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd)
    }

    fun interface OnCustomClickListener {
        fun onCustomClick(ad: NativeCustomFormatAd, assetName: String)
    }
}
