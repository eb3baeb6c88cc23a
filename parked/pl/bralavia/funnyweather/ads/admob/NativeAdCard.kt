/*
 * Wraps a medium native-ad template view in a rounded, elevated card and implements the
 * NativeAdView contract. Theme colours are copied into the template's styles, and showing an ad
 * makes both the card and the template visible before binding the ad. Any error the template
 * throws while binding or being destroyed is reported instead of propagated, except
 * OutOfMemoryError.
 */
package pl.bralavia.funnyweather.ads.admob

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.measurement.internal.x0_2
import me.NativeAdView
import n6.LogoLoader
import pe.ThemeColors
import pl.bralavia.funnyweather.release.R
import sf.ColorPair
import sf.NativeTemplateView
import sf.PairedColors
import sf.TemplateStyles
import reporting.ErrorReporter

class NativeAdCard : CardView, NativeAdView {
    val nativeAdView: NativeTemplateView

    @Keep constructor(context: Context): this(context, null)
    /**
     * The template is created and added before the radius and elevation are read from dimension
     * resources; the one-argument constructor comes here with null attributes.
     */
    @Keep constructor(context: Context, attrs: AttributeSet?): super(context, attrs, 0) {
        this.nativeAdView = NativeTemplateView(context, R.layout.gnt_medium_template_view)
        addView(nativeAdView, lparams(context))

        val resources = context.resources
        setRadius(resources.getDimension(R.dimen.cardview_corner_radius));
        setElevation(resources.getDimension(R.dimen.cardview_elevation));
    }

    /**
     * The single value from LogoLoader.dp(context, 8) is used for all four margins, with full
     * width and wrap-content height.
     */
    private fun lparams(context: Context) = LogoLoader.dp(context, 8).let {
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = it;    bottomMargin = it
            leftMargin = it;   rightMargin = it
        }
    }

    private fun setColorsImpl(colors: ThemeColors) {
        setCardBackgroundColor(colors.cardBackground)

        // The builder holds the styles object that is being filled in
        val styles = (x0_2(27).á as TemplateStyles).apply {
            primaryTextColor = colors.textColor
            secondaryTextColor = colors.textColor
            // The background pair takes primary and primaryText, and the text pair takes secondary
            // and secondaryText.
            pairedColors = PairedColors(
                    bg = ColorPair(colors.primary, colors.primaryText),
                    text = ColorPair(colors.secondary, colors.secondaryText))
            accentColor = colors.accent
            primaryColor = colors.primary
        }

        nativeAdView.setStyles(styles)
    }

    override fun setColors(colors: ThemeColors) = setColorsImpl(colors)

    override fun setNativeAd(nativeAd: NativeAd) {
        // Visibility is set before binding, so the card stays visible even if binding fails and
        // the error is only reported.
        visibility = View.VISIBLE
        nativeAdView.visibility = View.VISIBLE
        try {
            nativeAdView.setNativeAd(nativeAd)
        } catch (t: Throwable) {
            // OutOfMemoryError is rethrown so it is not swallowed; every other Throwable is passed
            // to ErrorReporter.
            if (t is OutOfMemoryError) throw t
            ErrorReporter.report(t)
        }
    }

    override fun destroy() {
        try {
            nativeAdView.destroy()
        } catch (t: Throwable) {
            if (t is OutOfMemoryError) throw t
            ErrorReporter.report(t)
        }
    }
}
