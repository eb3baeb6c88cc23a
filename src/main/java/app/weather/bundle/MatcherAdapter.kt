package app.weather.bundle

import pl.bralavia.funnyweather.weatherdata.WeatherRaw
import java.util.GregorianCalendar
import java.util.TimeZone

// Mode 0 matches on the same day; any other mode matches on the same hour.
internal class MatcherAdapter(private val mode: Int) : WeatherFilter {
    override fun matches(
        raw: WeatherRaw,
        hour_id: Long,
        timeZone: TimeZone,
        localCalendar: GregorianCalendar,
    ): Boolean {
        // Any mode other than 0 falls to the hour check, which passes only when comparePeriod
        // returns exactly zero.
        return when (mode) {
            0 -> WeatherDataUtils.isSameDay(raw, hour_id, timeZone, localCalendar)
            else -> WeatherDataUtils.comparePeriod(CalendarUnit.HOUR, raw, hour_id, timeZone, localCalendar) == 0
        }
    }
}
