package app.network

import app.ads.AdLoader2
import app.location.LLocationService
import pl.bralavia.funnyweather.NotificationSettings
import pl.bralavia.funnyweather.RemoteSettings
import reporting.reportException
import java.util.Locale

/** Picks the ad network the app shows ads from, by remote setting and, optionally, by country. */
object AdNetworkSelector {

    @JvmStatic
    fun resolveAdNetwork(): AdLoader2 {
        // The location check runs only when this remote flag is on; live location is tried
        // before the cached one.
        if (RemoteSettings.FORCE_INMOBI_IN_US_PL.value()) {
            val location = LLocationService.locationState.value
                ?: LLocationService.readCachedLocation()
            val country = if (location == null) {
                null
            } else {
                val origin = location.country
                if (origin != null) {
                    // A country code matching no key counts as OTHER; only US and PL force
                    // INMOBI.
                    // Android's geocoder gives the code upper case, Nominatim lower case.
                    AdCountry.entries.firstOrNull { it.key.equals(origin, ignoreCase = true) }
                        ?: AdCountry.OTHER
                } else {
                    null
                }
            }
            when (country) {
                AdCountry.US, AdCountry.PL -> return AdLoader2.INMOBI
                else -> {}
            }
        }

        val network = NotificationSettings.AD_NETWORK.get()
        if (network != null) {
            val lowercase = if (network.length > 0) {
                // Locale.ROOT keeps matching independent of the device locale; an empty value
                // falls through to DEFAULT.
                network.lowercase(Locale.ROOT)
            } else {
                null
            }
            if (lowercase != null) {
                // "applovin" maps to DEFAULT before the table lookup.
                if (lowercase == "applovin") {
                    return AdLoader2.DEFAULT
                }
                val result = AdLoader2.entries.firstOrNull { it.adNetwork == lowercase }
                if (result != null) {
                    return result
                }
                // Unknown names are reported and still fall back to DEFAULT.
                reportException(
                    false,
                    IllegalStateException("Unknown net: $lowercase")
                )
                return AdLoader2.DEFAULT
            }
        }
        return AdLoader2.DEFAULT
    }
}

/** Countries (ISO 3166 codes, in either case as LLocation stores them) that matter for the ad network choice. */
enum class AdCountry(val key: String?) {
    US("US"),
    PL("PL"),
    OTHER(null)
}
