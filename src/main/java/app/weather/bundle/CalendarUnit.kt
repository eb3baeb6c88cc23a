package app.weather.bundle

import java.util.Calendar
import java.util.TimeZone
import pl.bralavia.funnyweather.weatherdata.WeatherRaw

/**
 * A calendar period; [calendarFields] are the fields that identify one period, most significant
 * first (two times are in the same period when all of them agree).
 */
enum class CalendarUnit(@JvmField val calendarFields: IntArray) {
    HOUR(intArrayOf(Calendar.YEAR, Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY)),
    DAY(intArrayOf(Calendar.YEAR, Calendar.DAY_OF_YEAR)),
    ;

    /** See WeatherDataUtils.comparePeriod. */
    fun comparePeriod(raw: WeatherRaw?, timestamp: Long, timeZone: TimeZone?, calendar: Calendar): Int =
        WeatherDataUtils.comparePeriod(this, raw, timestamp, timeZone, calendar)
}
