/*
 * Inflates the AdMob card layout into this view and hands the layout's NativeAdView container to
 * the template view; destroy() releases the container after the base class's own cleanup.
 */
package app.ads2

import ads.slot.NativeAdView2
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import com.google.android.gms.ads.nativead.NativeAdView
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ads.admob.nativeads.AdMobTemplateView

/** AdMob native-ad view that owns its ad (list rows); same layout as [NativeAdTemplateView]. */
@SuppressLint("ViewConstructor")
class AdMobNativeAdView(context: Context) : NativeAdView2(context) {

    private val templateView: AdMobTemplateView
    private val containerView: NativeAdView

    init {
        // Attaching to this view as root means the findViewById lookups below search the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.admob_card_layout, this, true)
        containerView = findViewById(R.id.tl_root)
        templateView = findViewById(R.id.tl_template)
        // Linked in init, so the template has its container before getTemplate() can hand it out.
        templateView.nativeAdView = containerView
    }

    override fun getTemplate(): AdMobTemplateView = templateView

    override fun destroy() {
        super.destroy()
        containerView.destroy()
    }
}
