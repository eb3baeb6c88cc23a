/*
 * Reverse-geocodes an LLocation through the public Nominatim service and returns a copy that
 * carries a country code and, unless only the country is needed, a capitalized place name. Each
 * failing step throws ResolutionException. The debug log collects the request URL and is drained
 * into the messages for JSON, country and name failures. debugLog must be set before
 * resolveWithNominatim is called, since both that method and drainDebugLog dereference it with !!.
 */
package pl.bralavia.funnyweather

import android.os.Bundle
import app.dispatch2.AddressLevel
import app.log.Logger2
import app.util2.TextDownloader
import app.util4.AppUtils2
import java.io.IOException
import java.util.StringJoiner
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.llocation.LLocation

class NominatimResolver {
    @JvmField
    var debugLog: StringJoiner? = null
    /**
     * Returns the text gathered so far and starts a new joiner whose empty value is an empty
     * string, so each message holds only the entries added since the last drain.
     */
    fun drainDebugLog(): String? {
        val msg = debugLog!!.toString()
        debugLog = StringJoiner("; ", ". dbg: {", "}.").setEmptyValue("")
        return msg
    }

    companion object {
        /**
         * The order matters, because AddressPrecision counts from the first of these levels that
         * an address fills.
         */
        @JvmField
        val LEVELS = arrayOf(
            AddressLevel.LOCALITY,
            AddressLevel.SUB_LOCALITY,
            AddressLevel.ADMIN_AREA,
            AddressLevel.SUB_ADMIN_AREA,
            AddressLevel.COUNTRY
        )

        @JvmStatic
        @Throws(LLocationNamesResolver.ResolutionException::class)
        fun resolveWithNominatim(
            resolver: NominatimResolver,
            location: LLocation,
            needsCountryNameOnly: Boolean,
            app: BaseApplication?
        ): LLocation {
            // An analytics event is sent for every attempt, before any network call.
            val bundle = Bundle(1)
            bundle.putString("method", "nominatim")
            AnalyticsLogger.sendEvent(bundle, "llocation_name_resolve")
            // Coordinates are formatted through AppUtils2.formatTrimmed with the arguments 0 and
            // 7.
            val url = "https://nominatim.openstreetmap.org/reverse?format=json" +
                    "&lat=" +
                    AppUtils2.formatTrimmed(
                        0, 7,
                        location.latitude
                    ) +
                    "&lon=" +
                    AppUtils2.formatTrimmed(
                        0, 7,
                        location.longitude
                    ) +
                    "&email=support@mail.example"
            resolver.debugLog!!.add("nominatim url: $url")
            val td = TextDownloader(url)
            td.tag = ("LLocationNamesResolver")
            var model: String?
            try {
                model = td.download()
            } catch (e: IOException) {
                // A network failure becomes a ResolutionException that keeps the IOException as
                // its cause.
                throw LLocationNamesResolver.ResolutionException(
                    Logger2.formatTag(
                        "LLocationNamesResolver", "downloadJSON: "
                    ), e
                )
            }
            val countryCode: String
            var name: String?
            try {
                val obj = JSONObject(model!!).optJSONObject("address")
                if (obj != null) {
                    // getString throws JSONException when country_code is missing, which sends
                    // control to the catch below; an empty code leaves name null.
                    countryCode = obj.getString("country_code")
                    if (countryCode.isEmpty()) name = null else {
                        // The name falls back from town to city to municipality to county, taking
                        // the first non-empty value.
                        name = obj.optString("town")
                        if (name == null || name.isEmpty()) {
                            name = obj.optString("city")
                        }
                        if (name == null || name.isEmpty()) {
                            name = obj.optString("municipality")
                        }
                        if (name == null || name.isEmpty()) {
                            name = obj.optString("county")
                        }
                    }
                } else {
                    throw LLocationNamesResolver.ResolutionException("No address")
                }
            } catch (e: JSONException) {
                // Only this wrapper passes the extra true flag.
                throw LLocationNamesResolver.ResolutionException(
                    Logger2.formatTag(
                        "LLocationNamesResolver",
                        "resolveWithNominatim: JSON invalid; " + resolver.drainDebugLog()
                    ),
                    e,
                    true
                )
            }
            if (countryCode.isEmpty()) {
                throw LLocationNamesResolver.ResolutionException(
                    Logger2.formatTag(
                        "LLocationNamesResolver",
                        "resolveWithNominatim: no country for loc: " + location + "; " + resolver.drainDebugLog()
                    )
                )
            }
            // Country-only requests return here, so a missing name is not an error for them.
            if (needsCountryNameOnly) {
                return LLocation(location, country = countryCode)
            }
            if (name == null || name.isEmpty()) {
                throw LLocationNamesResolver.ResolutionException(
                    Logger2.formatTag(
                        "LLocationNamesResolver",
                        "resolveWithNominatim: no name for location: " + location + "; " + resolver.drainDebugLog()
                    )
                )
            }
            // Only the first character is uppercased, so kraków becomes Kraków; name is non-empty
            // here, so name[0] is in range.
            val capitalizedName = Character.toUpperCase(name[0]) + name.substring(1)
            return LLocation(location, capitalizedName, countryCode)
        }
    }
}
