package app.weather.display

import app.astro.IconResolver
import app.util4.AppUtils2
import app.weather.phrases.NightAwarePhraseIds
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.lfweather.MutableLFWeather
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherHourly
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import kotlin.NoWhenBranchMatchedException

/**
 * Builds the hourly weather entry from one raw reading. The output is always a
 * MutableLFWeatherHourly because createWeather returns one.
 */
class HourlyWeatherUpdate(
    raw: ImmutableWeatherRaw,
    moduleName: String?,
    generator: UniqueRandomTextGenerator,
    ids: NightAwarePhraseIds
) : WeatherTextBuilder<MutableLFWeatherHourly>(raw, moduleName, generator, ids) {
    override fun createWeather(): MutableLFWeatherHourly = MutableLFWeatherHourly()

    val workName: String = "SetWeatherHourly"

    override val logTag: String get() = workName

    /**
     * It is night when the reading's timestamp falls after sunset or before sunrise at the
     * reading's location and time zone. If either time comes back as -1L, it is never night.
     */
    override fun isNight(): Boolean {
        val r = raw
        val ts = r.timestamp
        val sunTimes = IconResolver.UI.resolve(r.locLat, r.locLon, r.timeZone, ts)
        return sunTimes.sunset != -1L && sunTimes.sunrise != -1L &&
                (ts > sunTimes.sunset || ts < sunTimes.sunrise)
    }

    override fun refreshData() {
    }

    override fun updateHeader() {
        super.updateHeader()
        val r = raw
        // This cast holds because createWeather creates this type.
        val hourly = output as MutableLFWeatherHourly
        hourly.temperature = TemperatureUnit.fromPrefs(prefs).convert(r.temp)
        hourly.humidity = r.humidity

        val windUnit = AppSettings.fromPrefs(prefs)
        var windSpeed = r.wind
        var windGust = r.windGust
        // Branches go by unit ordinal. Ordinal 1 is left unconverted. Ordinal 4 takes its speed
        // from windBeaufort but still converts the gust. Any ordinal outside 0..4 throws.
        when (windUnit.ordinal) {
            0 -> {
                windSpeed = windUnit.convert(windSpeed)
                windGust = windUnit.convert(windGust)
            }
            1 -> {
                // values are already in this unit
            }
            2, 3 -> {
                windSpeed = windUnit.convert(windSpeed)
                windGust = windUnit.convert(windGust)
            }
            4 -> {
                // the speed comes precomputed by the builder for this unit
                windSpeed = windBeaufort.toDouble()
                windGust = windUnit.convert(windGust)
            }
            else -> throw NoWhenBranchMatchedException()
        }
        hourly.rawWindSpeed = windSpeed
        hourly.rawWindGust = windGust

        // Pressure and UV stay in the raw reading (weather.raw), which the hourly charts read.
        hourly.cloudCover = r.clouds

        val visUnit = PrecipitationUnit.fromPrefs(prefs)
        // The precipitation intensity in the user's unit, rounded half-up to 3 decimals. For
        // example, 1234.5 / 1000 = 1.2345 becomes 1.235.
        hourly.precipIntensity2 = r.precipIntensity.let {
            AppUtils2.roundHalfUp(it / visUnit.factor, 3)
        }

        hourly.windBearing = r.windBearing

        // Times are formatted only for a positive timestamp. Otherwise the local time (timeText)
        // and the system time (updatedAt) keep the values the base builder gave them.
        r.timestamp.takeIf { it > 0L }?.let { timestamp ->
            val timeZone = r.timeZone
            val validLocale = locale
            val use24Hour = is24Hour
            // The local time uses the reading's zone. The system time passes a null zone.
            hourly.timeText = PhenomenonUtils.formatTime(timestamp, timeZone, validLocale, use24Hour)
            hourly.updatedAt =
                // uses system time
                PhenomenonUtils.formatTime(
                    timestamp,
                    null,
                    validLocale,
                    use24Hour
                )
        }
    }
}
