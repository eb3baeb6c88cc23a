package app.weather.display

import pl.bralavia.funnyweather.R

/**
 * The kind of a weather phenomenon found in the forecast. A type [covers] the types of lower
 * [priority], e.g. an extreme temperature replaces a plain overcast or fog finding but not rain;
 * [textRes] names the type in the phenomenon texts.
 */
enum class AlertType(@JvmField val priority: Int, @JvmField val textRes: Int) {
    NO_PHENOMENON(0, R.string.no_phenomena),
    OVERCAST(1, R.string.alert_overcast),
    FOG(2, R.string.alert_fog),
    WIND(3, R.string.alert_wind),
    HOT_TEMP(4, R.string.alert_hot_temp),
    COLD_TEMP(4, R.string.alert_cold_temp),
    HEAT_WAVE(5, R.string.alert_heat_wave),
    RAIN(5, R.string.alert_rain),
    SNOW(6, R.string.alert_snow),
    THUNDERSTORM(7, R.string.alert_thunderstorm),
    ;

    val value: Int get() = ordinal

    fun covers(other: AlertType): Boolean = other.priority < priority
}
