/*
 * Shows an InMobi native ad inside a template inflated from card_inmobi_native_ad, putting the
 * SDK's primary view into the template's adView container.
 */
package inmobi.ads

import ads.slot.NativeAd2
import ads.slot.NativeAdView2
import android.content.Context
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ads.inmobi.nativeads.InMobiTemplateView

class InMobiNativeAdView(context: Context): NativeAdView2(context) {

    private var nativeAd: InMobiNativeAd? = null
    // Layout resource of the view template.
    private val template: InMobiTemplateView = InMobiTemplateView(context, layoutRes = R.layout.card_inmobi_native_ad)

    init { addView(template) }

    private fun setNativeAdImpl(nativeAd: InMobiNativeAd) {
        val impl = nativeAd.nativeImpl
        // width is this view's current width, 0 before the first layout pass; a null view from the
        // SDK leaves earlier content in place.
        val v = impl.getPrimaryViewOfWidth(context, this, template.adView, width)
        if (v != null) {
            template.adView.run {
                removeAllViews()
                addView(v)
            }
        }
    }

    override fun setNativeAd(nativeAd: NativeAd2) {
        // The same ad instance is not laid out twice; destroy clears the stored ad, so afterwards
        // that ad is accepted again.
        if (nativeAd == this.nativeAd) return

        nativeAd as InMobiNativeAd
        this.nativeAd = nativeAd
        super.setNativeAd(nativeAd)
        setNativeAdImpl(nativeAd)
    }

    override fun getTemplate(): InMobiTemplateView = template

    override fun destroy() {
        nativeAd = null
        super.destroy()
    }
}
