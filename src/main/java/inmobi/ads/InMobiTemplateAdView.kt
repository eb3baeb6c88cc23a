/*
 * Frame variant of the native ad view, using the card_inmobi_template_ad layout and placing the
 * SDK's primary view into the template's adView.
 */
package inmobi.ads

import ads.slot.NativeAd2
import ads.slot.NativeAdFrame
import android.content.Context
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ads.inmobi.nativeads.InMobiTemplateView

class InMobiTemplateAdView(context: Context): NativeAdFrame(context) {

    // Layout resource of the frame template.
    private val template: InMobiTemplateView = InMobiTemplateView(context, layoutRes = R.layout.card_inmobi_template_ad)

    init { addView(template) }

    /**
     * Unlike InMobiNativeAdView there is no same-ad check, so each call rebuilds the content; a
     * null view from the SDK keeps the old one.
     */
    override fun setNativeAd(nativeAd: NativeAd2) {
        nativeAd as InMobiNativeAd
        super.setNativeAd(nativeAd)

        val impl = nativeAd.nativeImpl
        val v = impl.getPrimaryViewOfWidth(context, template, this, width)
        if (v != null) {
            template.adView.run {
                removeAllViews()
                addView(v)
            }
        }
    }

    override fun getTemplate(): InMobiTemplateView = template
}
