// Stand-in for the Google Mobile Ads SDK 20+ API (not served here): loads no ad.
// Every load fails through the real callback path with a "no fill" LoadAdError; views stay empty.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

open class AdError(
    val code: Int,
    val message: String,
    val domain: String,
    val cause: AdError? = null,
) {
    override fun toString(): String =
        "{ \"Code\": $code, \"Message\": \"$message\", \"Domain\": \"$domain\", \"Cause\": ${cause ?: "null"} }"

    companion object {
        const val UNDEFINED_DOMAIN = "undefined"
    }
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError? = null) :
    AdError(code, message, domain, cause)

/** The failure every stand-in load reports. */
internal object NoAds {
    const val DOMAIN = "com.google.android.gms.ads"
    const val ERROR_CODE_NO_FILL = 3

    val mainHandler = Handler(Looper.getMainLooper())

    fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No ad config.", DOMAIN)
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

/** The main image or video of a native ad. */
interface MediaContent

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"

    override fun equals(other: Any?) = other is AdSize && other.width == width && other.height == height

    override fun hashCode() = 31 * width + height

    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val LARGE_BANNER = AdSize(320, 100)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
        @JvmField val FULL_BANNER = AdSize(468, 60)
        @JvmField val LEADERBOARD = AdSize(728, 90)

        /** Anchored adaptive banner: the given width (dp) and about a seventh of it as height, 50..90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, (width / 7).coerceIn(50, 90))
    }
}

/** A banner view that never shows an ad: loadAd reports "no fill" to its listener. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Empty until set; loadAd needs it. */
    var adUnitId: String = ""
    var onPaidEventListener: OnPaidEventListener? = null
    private var size: AdSize? = null
    private var listener: AdListener? = null
    private var destroyed = false

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }

    fun setAdListener(adListener: AdListener?) {
        listener = adListener
    }

    fun getAdListener(): AdListener? = listener

    fun loadAd(request: AdRequest) {
        check(adUnitId.isNotEmpty() && size != null) { "The ad size and ad unit ID must be set before loadAd is called." }
        if (destroyed) return
        NoAds.mainHandler.post { if (!destroyed) listener?.onAdFailedToLoad(NoAds.noFill()) }
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {
        destroyed = true
        removeAllViews()
    }
}

/** Builds loaders for native ads; every load reports "no fill" to the ad listener. */
class AdLoader private constructor(private val adListener: AdListener?) {
    @Volatile
    var isLoading = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        NoAds.mainHandler.post {
            isLoading = false
            adListener?.onAdFailedToLoad(NoAds.noFill())
        }
    }

    class Builder(context: Context, val adUnitId: String) {
        private var listener: AdListener? = null
        private var nativeListener: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener? = null
        fun forNativeAd(l: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = l }
        fun withAdListener(l: AdListener) = apply { listener = l }
        fun withNativeAdOptions(options: com.google.android.gms.ads.nativead.NativeAdOptions) = this
        fun build() = AdLoader(listener)
    }
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}
