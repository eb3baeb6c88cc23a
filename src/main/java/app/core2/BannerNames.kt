/*
 * Maps each known banner ad unit ID to its short analytics name; any other ID gets
 * "banner_unknown".
 */
package app.core2

/** Analytics names of the banner ad units. */
object BannerNames {

    @JvmStatic
    fun bannerNameForAdUnit(adUnitId: String): String = when (adUnitId) {
        "YOUR_HOURLY_AD_UNIT_ID" -> "ban_hourly"
        "YOUR_DAY_AD_UNIT_ID" -> "ban_day"
        "YOUR_PLACES_AD_UNIT_ID" -> "ban_places"
        "YOUR_MAIN_AD_UNIT_ID" -> "ban_main"
        else -> "banner_unknown"
    }
}
