package app.weather.bundle

import app.core.ToStringBuilder
import app.weather.forecast.FillingQuery
import app.weather.forecast.WeatherProvider
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.WeatherRaw

/**
 * One downloaded weather dataset: the providers it came from ([alerts]), its location and zone,
 * current, hourly and daily raws, a summary of what it holds ([units]) and its timestamps.
 */
interface WeatherRawBundle {
    val providerId: String
    val alerts: List<WeatherProvider>
    val currentTime: Long
    val units: FillingQuery
    val rawWeather: WeatherRaw?
    val location: LLocation?
    val sunsetTime: Long
    val timeZone: ImmutableTimeZone?
    val dailyForecasts: List<WeatherRaw>
    val hourlyForecasts: List<WeatherRaw>
    val refreshTime: Long
    val expiryTime: Long
    val sunriseTime: Long

    fun addListener(builder: ToStringBuilder)
}
