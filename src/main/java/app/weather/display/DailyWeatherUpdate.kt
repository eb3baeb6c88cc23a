/*
 * Builds the today or tomorrow weather text, depending on which constructor runs. Each constructor
 * passes a different day value and phrase source to the DailyWeatherUpdater base. It also fixes
 * the weatherType, title and workName that the overrides below switch on. Only the today variant
 * decides night from the sunset time, while the tomorrow variant defers to the base. refreshData
 * sends the base's statistics to AnalyticsLogger under event names for the chosen day.
 */
package app.weather.display

import app.astro.IconResolver
import app.weather.phrases.TodayPhraseSource
import app.weather.phrases.TomorrowPhraseSource
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.abs

class DailyWeatherUpdate : DailyWeatherUpdater {
    private val weatherType: Int
    private val title: String
    val workName: String

    /**
     * The tomorrow variant passes 1 to the base, matching TOMORROW, and wraps tomorrowFlow into a
     * one-item list, or passes null when it is absent.
     */
    constructor(
        raw: ImmutableWeatherRaw,
        weatherId: String?,
        phrases: TomorrowPhraseSource,
        tomorrowFlow: LFWeather?,
        state: UniqueRandomTextGenerator
    ) : super(
        raw,
        1,
        weatherId,
        state,
        phrases,
        tomorrowFlow?.let { listOf(it) }
    ) {
        weatherType = TOMORROW
        title = LocaleHelper.getString(context, R.string.tomorrow)
        workName = "SetWeatherTomorrow"
    }

    /**
     * The today variant passes 0, matching TODAY, and gives the base no flow list.
     */
    constructor(
        raw: ImmutableWeatherRaw,
        weatherId: String?,
        phrases: TodayPhraseSource,
        state: UniqueRandomTextGenerator
    ) : super(raw, 0, weatherId, state, phrases, null) {
        weatherType = TODAY
        title = getString2(R.string.today_list)
        workName = "SetWeatherToday"
    }

    override val logTag: String
        get() = when (weatherType) {
            TODAY -> workName
            else -> workName
        }

    override fun isNight(): Boolean {
        return when (weatherType) {
            // Night for today: sunset has passed less than a day ago, on the same calendar day.
            TODAY -> {
                val r = raw
                val tz = r.timeZone
                val sunset = IconResolver.UI.resolve(r.locLat, r.locLon, tz, r.timestamp).sunset
                if (sunset > 0) {
                    val now = System.currentTimeMillis()
                    // With sunset at 19:00 and now at 23:00, the gap is 4/24 ≈ 0.17 days and the
                    // day of year matches, so the result is true. At 01:00 the next day the gap is
                    // 6/24, but the day differs, so it is false. A sunset of zero or less also
                    // gives false.
                    if (now > sunset && abs(now - sunset) / (24 * 3600 * 1000).toDouble() < 1.0) {
                        val nowCal = GregorianCalendar(tz)
                        val sunsetCal = GregorianCalendar(tz).apply { timeInMillis = sunset }
                        return sunsetCal[Calendar.DAY_OF_YEAR] == nowCal[Calendar.DAY_OF_YEAR]
                    } else false
                } else false
            }
            else -> super.isNight()
        }
    }

    override val prefix: String
        get() = when (weatherType) {
            TODAY -> title
            TOMORROW -> title
            else -> title
        }

    /**
     * Logs the computed condition and temperature statistics under event names for today or
     * tomorrow. app is the LApplication.
     */
    override fun refreshData() {
        when (weatherType) {
            TODAY -> {
                val logger = AnalyticsLogger.instance
                // statistics is read once into stats, so both labels are taken from the same
                // value.
                val stats = statistics
                logger.logLabel("wstat_conditions_today", stats.conditions)
                logger.logLabel("wstat_temperature_today", stats.temperature)
            }
            else -> {
                val logger = AnalyticsLogger.instance
                val stats = statistics
                logger.logLabel(
                    "wstat_conditions_tomorrow",
                    stats.conditions
                )
                logger.logLabel(
                    "wstat_temperature_tomorrow",
                    stats.temperature
                )
            }
        }
    }

    private companion object {
        const val TODAY = 0

        const val TOMORROW = 1
    }
}
