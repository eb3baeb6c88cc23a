/*
 * Builds an ad banner inside an AdBannerView target. The resolved ad network creates an ad, and
 * its view is wrapped in a vertical layout under a small centered label. The AdView2 is returned
 * only when every step succeeds; any exception is reported and null comes back.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.getString3
import app.network.AdNetworkSelector as AdProvider
import app.ads.AdView2
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.util4.AppUtils
import app.log.Logger2
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R

class MenuNavigationAction(
    private val target: Any,
    private val context: Context,
    private val kind: Int
) : Function0<AdView2?> {
    override fun invoke(): AdView2? {
        val context = this.context
        val self = this.target
        // Builds a banner in an AdBannerView and returns its AdView2, or null (the drawer's screen
        // kinds are in DrawerNavigation).
        return when (this.kind) {
            else -> {
                // The cast sits outside the try, so a target that is not an AdBannerView throws
                // instead of returning null.
                val adBannerView = self as AdBannerView
                val d = adBannerView.adContext
                var l: AdView2? = null
                try {
                    val i = AdProvider.resolveAdNetwork()
                    val c = adBannerView.app
                    var l1 = i.createAd(adBannerView, d, c)
                    val view = l1.createView()
                    val layout = LinearLayout(d)
                    layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layout.orientation = LinearLayout.VERTICAL
                    val view1 = TextView(d)
                    adBannerView.textView = view1
                    // v is 2dp in pixels and each side margin is four times that. At density 2, v
                    // is 4px and each side gets 16px.
                    val v = AppUtils.dpToPx(d, 2)
                    val params: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val i2 = v * 4
                    params.setMargins(i2, v, i2, v)
                    view1.layoutParams = params
                    view1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
                    view1.text = getString3(context, R.string.ad_label_banner)
                    view1.gravity = Gravity.CENTER_HORIZONTAL
                    // The label is added before the ad view, so it sits above the ad in the
                    // vertical layout.
                    layout.addView(view1)
                    layout.addView(view)
                    adBannerView.addView(layout)
                    adBannerView.isResumed = false
                    l1.setListener(adBannerView.adListenerHolder)
                    // Assigned only after the listener is attached, so a failure at any earlier
                    // step leaves l null.
                    l = l1
                } catch (e: Exception) {
                    Logger2.reportException(true, e)
                }
                return l
            }
        }
    }
}
