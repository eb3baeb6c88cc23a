/*
 * Inflates a network's ad card layout into itself and keeps its four shared asset views, which are
 * looked up once at construction. showAd records the ad, fills the title, description and call to
 * action, then passes the ad to the subclass's bindAd for network-specific views. setStyles paints
 * the card background and, when button colours are given, tints the call-to-action button by
 * enabled state.
 */
package ads.slot

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import pl.bralavia.funnyweather.R

/**
 * Card layout of one native ad ([layoutRes] is inflated into it). The common assets (title,
 * description, call to action) are filled here; [bindAd] adds what each network needs.
 */
abstract class NativeAdTemplate(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
    layoutRes: Int,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    val primaryView: TextView
    val tertiaryView: TextView
    val iconView: ImageView
    val callToActionButton: Button

    /** The ad shown now; null before the first ad and after it was destroyed. */
    var nativeAd: NativeAd2? = null

    init {
        // Inflation must run first, because the lookups below search the views it attaches;
        // layoutRes therefore has to hold all four ids.
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        primaryView = findViewById(R.id.ad_primary)
        tertiaryView = findViewById(R.id.ad_body)
        iconView = findViewById(R.id.ad_icon)
        callToActionButton = findViewById(R.id.ad_call_to_action)
    }

    fun showAd(ad: NativeAd2) {
        nativeAd = ad
        primaryView.text = ad.title
        tertiaryView.text = ad.description
        // A null or empty description removes the body view from the layout.
        tertiaryView.visibility = if (ad.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        val cta = ad.ctaText
        callToActionButton.text = cta
        // INVISIBLE, unlike GONE, keeps the button's space when there is no call-to-action text.
        callToActionButton.visibility = if (cta.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        // Runs last, after nativeAd is set, so the subclass sees the common views already filled.
        bindAd(ad)
    }

    protected abstract fun bindAd(nativeAd: NativeAd2)

    fun setStyles(styles: NativeAdStyles) {
        setBackgroundColor(styles.background)
        // With no button colours, only the background changes and the button keeps its current
        // tint.
        styles.buttonColors?.let { colors ->
            val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf())
            callToActionButton.backgroundTintList = ColorStateList(
                states,
                intArrayOf(colors.enabledColors.backgroundColor, colors.disabledColors.backgroundColor)
            )
            callToActionButton.setTextColor(
                ColorStateList(
                    states,
                    intArrayOf(colors.enabledColors.textColor, colors.disabledColors.textColor)
                )
            )
        }
    }
}
