// Stand-in for the Google Mobile Ads SDK native ad API (not served here): no native ad is ever
// loaded, so the views below stay empty.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.OnPaidEventListener

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val advertiser: String?
    abstract val store: String?
    abstract val price: String?
    abstract val starRating: Double?
    abstract val icon: Image?
    abstract val images: List<Image>
    abstract val mediaContent: MediaContent?
    abstract val extras: Bundle
    abstract var onPaidEventListener: OnPaidEventListener?
    abstract fun destroy()

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdOptions private constructor(val adChoicesPlacement: Int) {
    class Builder {
        private var placement = ADCHOICES_TOP_RIGHT
        fun setAdChoicesPlacement(p: Int) = apply { placement = p }
        fun build() = NativeAdOptions(placement)
    }

    companion object {
        const val ADCHOICES_TOP_RIGHT = 1
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr)

/** Container that registers the asset views of a native ad. */
class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var mediaView: MediaView? = null
    private var ad: NativeAd? = null

    /**
     * In this stub setNativeAd only keeps the ad, whereas the SDK's NativeAdView also registers
     * the asset views with the ad for impression and click tracking.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        ad = nativeAd
    }

    fun destroy() {
        ad = null
    }
}
