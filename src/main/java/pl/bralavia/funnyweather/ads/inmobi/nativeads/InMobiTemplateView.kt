/*
 * Shows an InMobi native ad in a card layout. A single click listener serves both the whole card
 * and its call-to-action button. bindAd loads the ad's icon through a process-wide Picasso
 * instance, or clears the icon when the ad has no icon URL.
 */
package pl.bralavia.funnyweather.ads.inmobi.nativeads

import inmobi.ads.NativeAdClickListener
import inmobi.ads.InMobiBitmapTarget
import inmobi.ads.InMobiNativeAd

import ads.slot.NativeAd2
import ads.slot.NativeAdTemplate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep

import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso

import reporting.ErrorReporter

import pl.bralavia.funnyweather.R

class InMobiTemplateView @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    layoutRes: Int = R.layout.card_native_inmobi,
) : NativeAdTemplate(context, attrs,
    defStyleAttr, defStyleRes, layoutRes) {

    companion object {
        /**
         * Shared by every instance. Picasso's LruCache size is in bytes, so 1 shl 18 gives 262,144
         * bytes.
         */
        val imageCache = LruCache( 1 shl 18 )!!
        private val picasso: Picasso

        init {
            val picassoBuilder = Picasso
                .Builder(ErrorReporter.getApplication())
                .memoryCache(imageCache)
            picasso = picassoBuilder.build()
        }
    }

    val adView: ViewGroup
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so an unreferenced
     * target could be collected before the icon arrives.
     */
    private var iconTarget: InMobiBitmapTarget? = null

    init {
        adView = findViewById<ViewGroup>(R.id.media_layout)
        NativeAdClickListener(this).apply {
            setOnClickListener(this)
            callToActionButton.setOnClickListener(this)
        }
    }

    override fun bindAd(nativeAd: NativeAd2) {
        val inMobiNativeAd = nativeAd as InMobiNativeAd
        val invokeNative = inMobiNativeAd.nativeImpl

        invokeNative.adIconUrl?.let { url ->
            iconTarget?.released = true
            iconTarget = InMobiBitmapTarget(this).also {
                picasso.load(url).into(it)
            }
        } ?: run {
            iconTarget?.released = true
            iconTarget = null
            iconView.visibility = View.INVISIBLE
            iconView.setImageDrawable(null)
        }

        invokeNative.adLandingPageUrl
    }

}
