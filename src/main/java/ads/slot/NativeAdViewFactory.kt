package ads.slot

import android.content.Context
import pl.bralavia.funnyweather.ads.nativecommon.NativeAdCard

/** Builds the card views of list ad rows. */
fun interface NativeAdViewFactory {
    fun createAdView(context: Context): NativeAdCard
}
