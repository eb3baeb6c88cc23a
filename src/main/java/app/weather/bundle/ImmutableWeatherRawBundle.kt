/*
 * Holds one fixed set of weather data: a provider list, an optional current raw, daily and hourly
 * raws, an optional location, two timestamps and an optional zone. Every value is set once in
 * init, and units is computed there from the finished object. sunriseTime, and the times built on
 * it, are worked out by WeatherRawUtils on each access. equals and hashCode cover the eight
 * constructor values.
 */
package app.weather.bundle

import app.core.ToStringBuilder
import app.weather.forecast.FillingQuery
import app.weather.forecast.WeatherProvider
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import weather.codec.WeatherRawUtils

class ImmutableWeatherRawBundle(
    alerts: List<WeatherProvider>,
    rawWeather: ImmutableWeatherRaw?,
    dailyForecasts: List<ImmutableWeatherRaw>,
    hourlyForecasts: List<ImmutableWeatherRaw>,
    location: LLocation?,
    sunsetTime: Long,
    currentTime: Long,
    timezone: ImmutableTimeZone?
) : WeatherRawBundle {
    override val providerId: String
    override val alerts: List<WeatherProvider>
    override val currentTime: Long
    override val units: FillingQuery
    override val rawWeather: ImmutableWeatherRaw?
    override val location: LLocation?
    override val sunsetTime: Long
    override val timeZone: ImmutableTimeZone?
    override val dailyForecasts: List<ImmutableWeatherRaw>
    override val hourlyForecasts: List<ImmutableWeatherRaw>

    init {
        this.alerts = alerts
        this.rawWeather = rawWeather
        this.dailyForecasts = dailyForecasts
        this.hourlyForecasts = hourlyForecasts
        this.location = location
        this.sunsetTime = sunsetTime
        this.currentTime = currentTime
        this.timeZone = timezone
        // Runs after the other fields are assigned because countSummary receives this. The result
        // is kept and not recomputed later.
        units = WeatherRawUtils.countSummary(this)
        providerId = "ImmutableWeatherRawBundle"
    }

    /**
     * Takes the earlier of the two stored times: sunsetTime 1000 and currentTime 800 give 800.
     */
    override val refreshTime: Long
        get() = Math.min(sunsetTime, currentTime)

    /**
     * Works like refreshTime but is also bounded by sunriseTime, so with sunriseTime 700 the
     * example above gives 700.
     */
    override val expiryTime: Long
        get() = Math.min(sunriseTime, Math.min(sunsetTime, currentTime))

    override val sunriseTime: Long
        get() = WeatherRawUtils.currentTimestamp(this)

    /**
     * Adds nothing here, whereas the mutable bundle adds its dayToHourIndex map.
     */
    override fun addListener(builder: ToStringBuilder) {}

    override fun toString(): String {
        return WeatherRawUtils.describeSource(this)
    }

    override fun hashCode(): Int {
        var i: Int
        // Builds a 31-based chain over the fields. Each Long is folded by xoring its high word
        // into its low word, so 0x100000002 becomes 3.
        var result: Int = ((((((((alerts.hashCode()) * 31
                + (if (rawWeather == null) 0 else WeatherRawUtils.hashCodeRaw(rawWeather))) * 31
                + (dailyForecasts.hashCode())) * 31
                + (hourlyForecasts.hashCode())) * 31
                + (if (location == null) 0 else location.hashCode())) * 31
                + (sunsetTime xor (sunsetTime ushr 32)).toInt()) * 31
                + (currentTime xor (currentTime ushr 32)).toInt()) * 31)

        if (timeZone != null) {
            // The zone is counted by the hash of its stringId; a null zone adds 0.
            i = timeZone.stringId.hashCode()
        } else {
            i = 0
        }

        result = result + i
        return result
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // Only another ImmutableWeatherRawBundle can be equal, so a MutableWeatherRawBundle
        // holding the same data never is.
        if (obj !is ImmutableWeatherRawBundle) {
            return false
        }
        val other: ImmutableWeatherRawBundle = obj
        if (alerts != other.alerts) {
            return false
        }
        if (rawWeather != other.rawWeather) {
            return false
        }
        if (dailyForecasts != other.dailyForecasts) {
            return false
        }
        if (hourlyForecasts != other.hourlyForecasts) {
            return false
        }
        if (location != other.location) {
            return false
        }
        if (sunsetTime != other.sunsetTime) {
            return false
        }
        if (currentTime != other.currentTime) {
            return false
        }
        if (timeZone != other.timeZone) {
            return false
        }
        return true
    }
}
