/*
 * Two callbacks: one returns the separator text for a list item index, the other loads a banner ad
 * when the activity context says a banner should show.
 */
package app.weather

import android.content.Context
import app.util4.SeparatedList
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.AdBannerView

class ContextFunction2(private val context: Context) : Function2<SeparatedList, Int, Any> {
    override fun invoke(sj: SeparatedList, index: Int): Any {
        // With three items, index 2 gets the localized word padded with spaces, and indexes 0 and
        // 1 get ", ".
        return if (index == sj.items.size - 1) {
            " " + LocaleHelper.getLocalizedString(context, R.string.and_elegant) + " "
        } else {
            ", "
        }
    }
}

class ContextFunction2B(private val context: Context) : Function2<AdBannerView, AdBannerView, Unit> {
        override fun invoke(view: AdBannerView, other: AdBannerView) {
            // The cast throws ClassCastException unless the context is a BannerAdActivity.
            val ctx = context as BannerAdActivity

            if (ctx.shouldShowBanner())
                ctx.loadBannerAd()
        }
    }
