package pl.bralavia.funnyweather

import androidx.annotation.StringRes
import app.log.Logger2

/**
 * The location slots: the device location and up to seven saved cities. Stored, parcelled and
 * passed in intents by ordinal, so entries keep their order.
 *
 * [prefKey] holds the slot's serialized LLocation in the default preferences, [fileName] its
 * weather file in files/, [syncKey] its last-sync entry in the "lastsync" preferences. [nameRes]
 * is a fixed place name for the slot, or null when the name comes from the LLocation.
 */
enum class Location2(
    @JvmField val prefKey: String,
    @JvmField val fileName: String,
    @JvmField val syncKey: String,
    @StringRes @JvmField val nameRes: Int?,
) {
    CURRENT_LOCATION("current_llocation", "weather.json", "new_lastsync_accurate", null),
    LOCATION_1("city1_llocation", "weather1.json", "new_lastsync_accurate1", null),
    LOCATION_2("city2_llocation", "weather2.json", "new_lastsync_accurate2", null),
    LOCATION_3("city3_llocation", "weather3.json", "new_lastsync_accurate3", null),
    LOCATION_4("city4_llocation", "weather4.json", "new_lastsync_accurate4", null),
    LOCATION_5("city5_llocation", "weather5.json", "new_lastsync_accurate5", null),
    LOCATION_6("city6_llocation", "weather6.json", "new_lastsync_accurate6", null),
    LOCATION_7("city7_llocation", "weather7.json", "new_lastsync_accurate7", null),
    ;

    val isCurrent: Boolean get() = this == CURRENT_LOCATION

    companion object {
        /** An out-of-range ordinal is reported and falls back to CURRENT_LOCATION. */
        @JvmStatic
        fun fromOrdinal(ordinal: Int): Location2 = getLocationById(ordinal) ?: CURRENT_LOCATION

        /** Out-of-range ids are reported and give null. */
        @JvmStatic
        fun getLocationById(id: Int): Location2? {
            if (id >= 0 && id < entries.size) return entries[id]
            Logger2.reportException(false, IllegalArgumentException("Invalid Location id: $id"))
            return null
        }

        /** The slot of saved city [index] (1..7); 0 is the device location. */
        @JvmStatic
        fun custom(index: Int): Location2 = fromOrdinal(index)
    }
}
