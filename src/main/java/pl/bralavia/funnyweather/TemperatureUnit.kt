package pl.bralavia.funnyweather

import android.content.SharedPreferences
import app.weather.display.TemperatureBand
import java.util.Locale

/**
 * Temperature display units. [code] is the "temp_unit" preference value; values are stored in
 * degrees Celsius and [convert]ed for display. [hasDegree]: the unit is written with a degree sign.
 */
enum class TemperatureUnit(val code: String, val symbol: String, val hasDegree: Boolean) {
    CELSIUS("c", "°C", true),
    FAHRENHEIT("f", "°F", true),
    KELVIN("k", "K", false),
    ;

    /** [celsius] in this unit. */
    fun convert(celsius: Double): Double = when (this) {
        CELSIUS -> celsius
        FAHRENHEIT -> celsius * 9.0 / 5.0 + 32.0
        KELVIN -> celsius + 273.15
    }

    /** The inverse of [convert]: [value] in this unit back in degrees Celsius. */
    fun fromScale(value: Double): Double = when (this) {
        CELSIUS -> value
        FAHRENHEIT -> (value - 32.0) * 5.0 / 9.0
        KELVIN -> value - 273.15
    }

    companion object {
        private const val PREF_KEY = "temp_unit"

        /** The saved unit; a missing or unknown value gives Fahrenheit in the US, Celsius elsewhere. */
        @JvmStatic
        fun fromPrefs(prefs: SharedPreferences): TemperatureUnit {
            val code = prefs.getString(PREF_KEY, null)
            return entries.firstOrNull { it.code == code } ?: if (isUsLocale()) FAHRENHEIT else CELSIUS
        }

        /**
         * The level (°C) of the temperature_level_labels entry [index]: the first label ("below")
         * takes the coldest band's threshold, each later one the threshold of the band before it.
         */
        @JvmStatic
        fun levelCelsius(index: Int): Double = TemperatureBand.VALUES[maxOf(index - 1, 0)].base

        private fun isUsLocale(): Boolean {
            val locale = Locale.getDefault()
            return locale.language == Locale.US.language && locale.country == Locale.US.country
        }
    }
}
