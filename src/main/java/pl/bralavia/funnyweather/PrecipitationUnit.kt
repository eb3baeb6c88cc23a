package pl.bralavia.funnyweather

import android.content.SharedPreferences
import java.util.Locale

/**
 * Precipitation intensity and length units (in provider unit-code order). [code] is the
 * "precip_intens_unit" preference value for [MMH] and [INH]; [factor] is millimetres per unit, so a
 * value in mm (mm/h for intensities) divided by it gives this unit. [snowSymbol] names the unit
 * when it shows a snowfall amount, [decimals] the digits shown after the point.
 */
enum class PrecipitationUnit(
    val code: String,
    val symbol: String,
    val snowSymbol: String,
    val factor: Double,
    val decimals: Int,
) {
    FT("ft", "ft", "ft", 304.8, 2),
    INH("inh", "in/h", "in", 25.4, 2),
    MILE("mi", "mi", "mi", 1609344.0, 2),
    MMH("mmh", "mm/h", "mm", 1.0, 1),
    CM("cm", "cm", "cm", 10.0, 1),
    M("m", "m", "m", 1000.0, 1),
    KM("km", "km", "km", 1000000.0, 1),
    ;

    companion object {
        private const val PREF_KEY = "precip_intens_unit"

        /** The saved unit; a missing or unknown value gives in/h in the US, mm/h elsewhere. */
        @JvmStatic
        fun fromPrefs(prefs: SharedPreferences): PrecipitationUnit {
            val code = prefs.getString(PREF_KEY, null)
            return entries.firstOrNull { it.code == code } ?: if (isUsLocale()) INH else MMH
        }

        private fun isUsLocale(): Boolean {
            val locale = Locale.getDefault()
            return locale.language == Locale.US.language && locale.country == Locale.US.country
        }
    }
}
