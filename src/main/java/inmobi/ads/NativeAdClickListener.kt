package inmobi.ads

import android.view.View
import pl.bralavia.funnyweather.ads.inmobi.nativeads.InMobiTemplateView

/** Reports a click on [template]'s InMobi native ad and opens its landing page. */
class NativeAdClickListener(private val template: InMobiTemplateView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // When the template has no ad, the click is neither reported nor opened.
        val ad = template.nativeAd as InMobiNativeAd?
        ad?.nativeImpl?.reportAdClickAndOpenLandingPage()
    }
}
