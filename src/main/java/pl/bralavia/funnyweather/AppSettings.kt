package pl.bralavia.funnyweather

import android.content.SharedPreferences
import java.util.Locale

/**
 * Wind speed units, in "wind_units" preference order ([code] is the preference value). Speeds are
 * stored in m/s and [convert]ed for display; [BFRT] gives the Beaufort number.
 */
enum class AppSettings(val code: String, val symbol: String) {
    KMH("kmh", "km/h"),
    MS("ms", "m/s"),
    MPH("mph", "mph"),
    KNOTS("kn", "kn"),
    BFRT("bft", "Bft"),
    ;

    /** [metersPerSecond] in this unit. */
    fun convert(metersPerSecond: Double): Double = when (this) {
        KMH -> metersPerSecond * 3.6
        MS -> metersPerSecond
        MPH -> metersPerSecond / MPS_PER_MPH
        KNOTS -> metersPerSecond * 3600.0 / 1852.0
        BFRT -> if (metersPerSecond.isNaN()) metersPerSecond else beaufort(metersPerSecond).toDouble()
    }

    companion object {
        private const val PREF_KEY = "wind_units"

        private const val MPS_PER_MPH = 0.44704

        /**
         * Upper limits (mph, inclusive) of Beaufort numbers 0..11, the same scale as
         * LocationHelper.beaufortToMps; faster is 12.
         */
        private val BEAUFORT_LIMITS_MPH =
            doubleArrayOf(1.0, 3.0, 7.0, 12.0, 18.0, 24.0, 31.0, 38.0, 46.0, 54.0, 63.0, 72.0)

        private fun beaufort(metersPerSecond: Double): Int {
            val index = BEAUFORT_LIMITS_MPH.indexOfFirst { metersPerSecond <= it * MPS_PER_MPH }
            return if (index < 0) BEAUFORT_LIMITS_MPH.size else index
        }

        /** The saved unit; a missing or unknown value gives mph in the US, km/h elsewhere. */
        @JvmStatic
        fun fromPrefs(prefs: SharedPreferences): AppSettings {
            val code = prefs.getString(PREF_KEY, null)
            return entries.firstOrNull { it.code == code } ?: if (isUsLocale()) MPH else KMH
        }

        private fun isUsLocale(): Boolean {
            val locale = Locale.getDefault()
            return locale.language == Locale.US.language && locale.country == Locale.US.country
        }
    }
}
