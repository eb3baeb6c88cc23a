/*
 * Wraps a native ad in a themed CardView. The frame and its template come from the ad factory of
 * whichever network AdNetworkSelector resolves at construction, and the card adds that frame with
 * 8dp margins. setNativeAd and destroyAd forward to the frame and template and report any failure
 * except OutOfMemoryError instead of throwing, so one broken ad does not bring down the host
 * screen. setColors maps app colors onto the template's styles.
 */
package pl.bralavia.funnyweather.ads.nativecommon

import ads.slot.AdView2
import ads.slot.ButtonStateColors
import ads.slot.ColorSet
import ads.slot.NativeAd2
import ads.slot.NativeAdFrame
import ads.slot.NativeAdStyles
import ads.slot.NativeAdTemplate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.cardview.widget.CardView

import app.log.Logger2
import app.network.AdNetworkSelector
import app.theme.AppColors
import app.util4.AppUtils

import pl.bralavia.funnyweather.R

class NativeAdCard @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs, 0), AdView2 {

    /**
     * Declared above the init block, so it already exists when init adds it to the card.
     */
    private val adView   : NativeAdFrame = AdNetworkSelector.resolveAdNetwork().adFactory.createNativeAdFrame(context)
    private val template : NativeAdTemplate = adView.template

    override fun setNativeAd(nativeAd: NativeAd2) {
        visibility = View.VISIBLE
        adView.visibility = View.VISIBLE

        try { adView.setNativeAd(nativeAd) }

        catch (e: Throwable) {
            // OutOfMemoryError is rethrown; every other failure is logged and swallowed.
            if (e is OutOfMemoryError) throw e
            else Logger2.reportException(true, e)
        }
    }

    override fun setColors(colors: AppColors) = setColorsImpl(colors)
    /**
     * The card takes appBarText as its background. Button colors come from two ColorSets, and card
     * and background are set on the same NativeAdStyles inside apply.
     */
    private fun setColorsImpl(colors: AppColors) { setCardBackgroundColor(colors.appBarText)
                                                   template.setStyles(NativeAdStyles().apply {
                                                   buttonColors = ButtonStateColors(
                                                                  ColorSet(colors.recyclerText, colors.cardTitle),
                                                                  ColorSet(colors.cardsDark,    colors.cardTitleDark))

                                                                  card     = colors .card
                                                                  background = colors.background })}

    override fun destroyAd() { try {
                        template.run {
                        nativeAd?.destroy()
                        // Cleared after destroy so that a later destroyAd finds null and skips the
                        // destroy call.
                        nativeAd = null

                                        callToActionButton.visibility = View.GONE }}

                                        catch (t: Throwable) { if (t is OutOfMemoryError) throw t
                          else Logger2.reportException(true, t) }}

    init {
    val lp = FrameLayout.LayoutParams(
    FrameLayout.LayoutParams.MATCH_PARENT,
    FrameLayout.LayoutParams.WRAP_CONTENT)

    val margin1 = AppUtils.dpToPx(context, +8)

    lp.run {
        bottomMargin = margin1
        topMargin = margin1

        rightMargin = margin1

        leftMargin = margin1
    }

    addView( adView, lp)

    val resources = context.resources
    radius = resources.getDimension (R.dimen.cardCornerRadius)
    setElevation(resources.getDimension(R.dimen.cardViewElevation))
    }
}
