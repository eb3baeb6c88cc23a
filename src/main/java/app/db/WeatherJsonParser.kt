/*
 * Holds the state shared by a provider's JSON parser and picks a weather condition from raw
 * values. Subclasses supply createArray, and its result is computed once, on the first read of
 * lazyResult. logError reports failures under the flag tag. getCondition checks the wind first,
 * then buckets the cloud ratio. For the three clearer buckets it gets sunrise and sunset from
 * IconResolver, and it returns the day variant when LocaleHelper.isWithinTwoDays is true for them
 * and the timestamp.
 */
package app.db

import app.astro.IconResolver
import app.weather.bundle.WeatherCondition
import app.weather.forecast.WeatherProvider
import logging.LogLevel
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import reporting.ErrorReporter

/**
 * Base of the providers' JSON parsers: [database] is the parsed JSON document the parser reads,
 * [flag] its log tag. The result is made by [createArray] on the first read of [lazyResult].
 */
abstract class WeatherJsonParser(owner: Any?, parser: WeatherProvider) {

    @JvmField
    var database: Any? = owner

    @JvmField
    var flag: Any? = "Parser@" + parser.name

    /**
     * The value is computed on first read with no locking, so that first read and its createArray
     * call must happen on one thread.
     */
    val lazyResult: Lazy<Any?> = lazy(LazyThreadSafetyMode.NONE) { createArray() }

    open fun logError(label: String, e: Throwable?) {
        // flag is cast to String, so it must still hold a String here; the constructor sets it to
        // "Parser@" plus the provider name.
        ErrorReporter.report(LogLevel.WEATHER_EXCEPTION, flag as String, "llogError: $label $e")
    }

    abstract fun createArray(): Any?

    companion object {
        @JvmStatic
        fun getCondition(weather: MutableWeatherRaw): WeatherCondition {
            // The threshold is 1.25 / 0.15, about 8.33. Wind at or above it gives WINDY whatever
            // the clouds are.
            if (weather.wind >= 1.25 / 0.15) {
                return WeatherCondition.WINDY
            }

            val cloudsRatio = weather.clouds
            // Buckets are: below 0.2 clear, below 0.5 partly cloudy, below 0.9 mostly cloudy,
            // otherwise overcast. For example, 0.6 falls into the third branch.
            return when {
                cloudsRatio < 0.2 -> {
                    val sunTimes = IconResolver.UI.resolve(weather.locLat, weather.locLon, weather.timeZone,     weather.timestamp)
                    if (LocaleHelper.isWithinTwoDays(sunTimes.sunrise, sunTimes.sunset, weather.timestamp))
                        WeatherCondition.SUNNY else WeatherCondition.CLEAR_NIGHT

                }

                cloudsRatio < 0.5 -> {
                    val sunTimes = IconResolver.UI.resolve(weather.locLat, weather.locLon, weather.timeZone, weather.timestamp)
                    if (LocaleHelper.isWithinTwoDays(sunTimes.sunrise, sunTimes.sunset, weather.timestamp))
                        WeatherCondition.PARTLYCLOUDY_DAY
                    else WeatherCondition.      PARTLYCLOUDY_NIGHT
                }

                cloudsRatio < 0.9 -> {
                    val sunTimes = IconResolver.UI.resolve(weather.locLat, weather.locLon, weather.timeZone,       weather.timestamp)
                    if (LocaleHelper.isWithinTwoDays(sunTimes.sunrise, sunTimes.sunset, weather.timestamp))
                        WeatherCondition.MOSTLY_CLOUDY
                    else WeatherCondition.MOSTLY_CLOUDY_NIGHT
                }

                else -> WeatherCondition.OVERCAST
            }
        }
    }
}
