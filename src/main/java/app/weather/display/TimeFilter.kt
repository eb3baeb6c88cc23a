package app.weather.display

import pl.bralavia.funnyweather.lfweather.LFWeather
import java.util.function.Predicate

/**
 * Matches weather entries that are over by [cutoffMillis]: an entry covers [spanHours] hours from
 * its timestamp, so an hourly entry of 07:00 still counts at 07:59 and matches from 08:00 on.
 */
class TimeFilter(private val cutoffMillis: Long, private val spanHours: Int) : Predicate<LFWeather> {

    override fun test(weather: LFWeather): Boolean =
        weather.timestampRaw + spanHours * 3_600_000L <= cutoffMillis
}
