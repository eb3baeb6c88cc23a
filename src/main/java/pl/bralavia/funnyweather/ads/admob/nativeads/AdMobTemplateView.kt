/*
 * Fills a card layout with an AdMob native ad. bindAd reads the advertiser, store, rating and icon
 * from the NativeAd2 and shows either a text line or a star bar in the shared secondary slot. It
 * registers each asset view with nativeAdView, then hands over the underlying AdMob ad and queues
 * a relayout. nativeAdView is lateinit and is not assigned here, so it must be set before bindAd
 * runs.
 */
package pl.bralavia.funnyweather.ads.admob.nativeads

import ads.slot.NativeAd2
import ads.slot.NativeAdTemplate

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.annotation.Keep

import app.dispatch.TemplateRelayout

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ads.nativecommon.NativeMediaViewWrapper

open class AdMobTemplateView @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : NativeAdTemplate(context, attrs, defStyleAttr, defStyleRes, R.layout.card_native_admob_2) {

    companion object {
        const val zero = 0
    }

    val secondaryView : TextView
    lateinit var nativeAdView : NativeAdView
    val ratingBar     : RatingBar
    private val mediaViewWrapper : NativeMediaViewWrapper?

    init {
        secondaryView = findViewById<TextView>(R.id.secondaryTextView)
        ratingBar = findViewById<RatingBar>(R.id.ratingBar)
        mediaViewWrapper = findViewById<NativeMediaViewWrapper>(R.id.media_layout)
        // Disabled so the stars only display the ad's rating and take no user input.
        ratingBar.isEnabled = false
    }

    final override fun bindAd(nativeAd: NativeAd2) {
        var bodyString : String? = nativeAd.advertiser
        val starRating = nativeAd.rating
        val iconDrawable = nativeAd.icon

        nativeAdView.callToActionView = callToActionButton
        nativeAdView.headlineView = primaryView
        nativeAdView.mediaView = mediaViewWrapper?.implView as MediaView?
        secondaryView.visibility = View.VISIBLE
        // Store text is used only when the advertiser is empty. For example, store "S" with no
        // advertiser gives body "S", registered as the store view, while a non-empty advertiser is
        // always shown as it is.
        if (!TextUtils.isEmpty(nativeAd.store) && TextUtils.isEmpty(nativeAd.advertiser)) { bodyString = nativeAd.store
            nativeAdView.storeView = secondaryView
        } else if (!TextUtils.isEmpty(bodyString)) {
            nativeAdView.advertiserView = secondaryView
        } else bodyString = ""

        // A positive rating replaces the text line: for a rating of 4.5 the bar shows 4.5 stars,
        // and the store or advertiser text stays registered but hidden.
        if (starRating != null && starRating > 0) {
            secondaryView.visibility = View.GONE
            ratingBar.visibility = View.VISIBLE
            ratingBar.rating = starRating.toFloat()
            nativeAdView.starRatingView = ratingBar
        } else {
            secondaryView.text = bodyString
            secondaryView.visibility = View.VISIBLE
            ratingBar.visibility = View.GONE
        }

        if (iconDrawable != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(iconDrawable)
        } else {
            iconView.visibility = View.GONE
        }

        nativeAdView.bodyView = tertiaryView
        // All asset views are registered above before this call; rawAd must be an AdMob NativeAd
        // or the cast throws.
        nativeAdView.setNativeAd(nativeAd.rawAd as NativeAd)
        secondaryView.post(TemplateRelayout(this))
    }

}
