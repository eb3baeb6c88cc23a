/*
 * Inflates the AdMob card layout into this frame and links its template view to the layout's
 * NativeAdView container. getTemplate returns that template view to the ad slot code.
 */
package app.ads2

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import ads.slot.NativeAdFrame
import com.google.android.gms.ads.nativead.NativeAdView
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ads.admob.nativeads.AdMobTemplateView

@SuppressLint("ViewConstructor")
class NativeAdTemplateView(context: Context) : NativeAdFrame(context) {

    @JvmField
    val templateView: AdMobTemplateView

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.admob_card_layout, this, true)

        val containerView = findViewById<NativeAdView>(R.id.tl_root)
        templateView = findViewById(R.id.tl_template)
        // This must run after inflation, because both views are looked up in the inflated layout.
        getTemplate().nativeAdView = containerView
    }

    override fun getTemplate(): AdMobTemplateView = templateView
}
