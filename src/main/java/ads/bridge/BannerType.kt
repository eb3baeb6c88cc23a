package ads.bridge

import android.content.Context
import com.google.android.gms.ads.AdSize

/**
 * Size of the AdMob banner; chosen by the remote ADMOB_BANNER_TYPE ([key]) unless a developer
 * setting put one in [overridden].
 */
enum class BannerType(val key: String, val label: String) {
    /** Anchored adaptive banner as wide as the screen. */
    ADAPTIVE("adaptive", "adaptive"),
    BANNER("banner", "320x50"),
    LARGE_BANNER("large_banner", "320x100"),
    FULL_BANNER("full_banner", "468x60");

    fun toAdSize(context: Context): AdSize = when (this) {
        ADAPTIVE -> {
            val metrics = context.resources.displayMetrics
            val widthDp = (metrics.widthPixels / metrics.density).toInt()
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp)
        }
        BANNER -> AdSize.BANNER
        LARGE_BANNER -> AdSize.LARGE_BANNER
        FULL_BANNER -> AdSize.FULL_BANNER
    }

    companion object {
        @JvmStatic
        val default: BannerType = ADAPTIVE

        /** Set from the developer settings to force a type; null to follow remote config. */
        @JvmStatic
        @Volatile
        var overridden: BannerType? = null
    }
}
