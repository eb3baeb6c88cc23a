/*
 * Adapts an InMobiNative to the NativeAd2 interface: title, description and call-to-action text
 * come from the SDK object, while subtitle, rating, advertiser and icon are always null.
 */
package inmobi.ads

import ads.slot.NativeAd2
import android.graphics.drawable.Drawable
import com.inmobi.ads.InMobiNative

class InMobiNativeAd(val nativeImpl: InMobiNative): NativeAd2 {
    private var destroyed = false

    override fun getRawAd(): Any = nativeImpl
    override fun getTitle(): String? = nativeImpl.adTitle
    override fun getSubtitle(): String? = null
    override fun getDescription(): String? = nativeImpl.adDescription
    override fun getCtaText(): String? = nativeImpl.adCtaText
    override fun getRating(): Double? = null
    override fun getAdvertiser(): String? = null
    override fun getIcon(): Drawable? = null

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun destroy() {
        // The flag is set before the SDK object is torn down, so isDestroyed is true from then on.
        destroyed = true
        nativeImpl.destroy()
    }
}
