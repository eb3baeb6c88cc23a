package app.common

import androidx.annotation.ColorRes
import app.weather.bundle.WeatherCondition
import pl.bralavia.funnyweather.R

/** Accent colours that stand for a weather condition, e.g. in a notification. */
object WeatherColors {

    /** The accent colour resource of [condition]; an unknown or missing condition gets green. */
    @JvmStatic
    @ColorRes
    fun colorRes(condition: WeatherCondition?): Int = when (condition) {
        WeatherCondition.SUNNY -> R.color.accent_amber
        WeatherCondition.PARTLYCLOUDY_DAY -> R.color.accent_yellow
        WeatherCondition.CLEAR_NIGHT,
        WeatherCondition.PARTLYCLOUDY_NIGHT,
        WeatherCondition.MOSTLY_CLOUDY_NIGHT -> R.color.accent_purple
        WeatherCondition.OVERCAST,
        WeatherCondition.MOSTLY_CLOUDY,
        WeatherCondition.RAINY,
        WeatherCondition.POURING -> R.color.accent_cyan
        WeatherCondition.SNOWY,
        WeatherCondition.SLEET -> R.color.accent_teal
        WeatherCondition.THUNDER -> R.color.accent_orange_deep
        WeatherCondition.WINDY,
        WeatherCondition.WINDY_STRONG -> R.color.accent_lime
        WeatherCondition.FOGGY -> R.color.accent_green_light
        WeatherCondition.INVALID, null -> R.color.accent_green
    }
}
