/*
 * Adapts an AdMob native ad to NativeAd2: each getter reads one asset of [ad] directly, and
 * destroy() marks the wrapper destroyed before releasing the AdMob ad.
 */
package app.ads2

import ads.slot.NativeAd2
import android.graphics.drawable.Drawable
import com.google.android.gms.ads.nativead.NativeAd

/** An AdMob native ad as a [NativeAd2]. */
class AdMobNativeAd(val ad: NativeAd) : NativeAd2 {
    private var destroyed = false

    override fun getRawAd(): Any = ad
    override fun getTitle(): String? = ad.headline
    /**
     * The ad's price asset fills the subtitle slot.
     */
    override fun getSubtitle(): String? = ad.price
    override fun getDescription(): String? = ad.body
    override fun getCtaText(): String? = ad.callToAction
    override fun getRating(): Double? = ad.starRating
    override fun getAdvertiser(): String? = ad.advertiser
    /**
     * Null when the ad carries no icon image.
     */
    override fun getIcon(): Drawable? = ad.icon?.drawable
    override fun getStore(): String? = ad.store

    override fun isDestroyed(): Boolean = destroyed

    override fun destroy() {
        destroyed = true
        ad.destroy()
    }
}
