package pl.bralavia.funnyweather

import android.content.SharedPreferences

/**
 * Pressure units. [code] is the "press_units" preference value (or the unit's name where no
 * preference offers it); [factor] is hPa per unit, so a value in hPa divided by it gives this unit.
 */
enum class PressureUnit(val code: String, val symbol: String, val factor: Double) {
    HPA("hpa", "hPa", 1.0),
    INHG("inhg", "inHg", 33.8639),
    KPA("kpa", "kPa", 10.0),
    MB("mb", "mb", 1.0),
    MMHG("mmhg", "mmHg", 1.333224),
    PSI("psi", "psi", 68.94757),
    ;

    companion object {
        private const val PREF_KEY = "press_units"

        @JvmField
        val DEFAULT = HPA

        /** The saved unit, [DEFAULT] when missing or unknown. */
        @JvmStatic
        fun fromPrefs(prefs: SharedPreferences): PressureUnit {
            val code = prefs.getString(PREF_KEY, null)
            return entries.firstOrNull { it.code == code } ?: DEFAULT
        }
    }
}
