/*
 * Turns hourly raws from one provider into a window for current conditions. The constructor trims
 * the list so at most 24 hourlies come before the next day, records where that day begins and
 * picks a time zone. computeCurrent folds today's hourlies into one CURRENT raw, and indexAt maps
 * a timestamp to an hourly index. Both methods share the calendar, whose zone is set last in the
 * constructor.
 */
package app.weather.forecast

import android.content.SharedPreferences
import app.core.ToStringBuilder
import app.prefs.IntPreference
import app.weather.bundle.CalendarUnit
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherDataUtils.comparePeriod
import java.util.Calendar
import java.util.TimeZone
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.WeatherRaw

internal class WeatherDataComputer(
    bigHourlies: List<WeatherRaw>,
    val provider: WeatherProvider,
    private val prefs: SharedPreferences
) {
    // Read by JalrovioClient while it builds the dailies.
    val calendar: Calendar
    /**
     * Captured once at construction and used as the timestamp of every raw that computeCurrent
     * builds.
     */
    val createdAt: Long
    val hourlies: List<WeatherRaw>
    /**
     * Index in hourlies where the next day starts; 0 means the list holds no later day, and
     * computeCurrent then returns null.
     */
    val tomorrowBeginAt: Int
    val timeZone: ImmutableTimeZone

    init {
        this.calendar = Calendar.getInstance()
        this.createdAt = System.currentTimeMillis()

        require(bigHourlies.isNotEmpty()) { "No hourlies to compute the weather from!" }

        fun slice(hourlies: List<WeatherRaw>): Pair<List<WeatherRaw>, Int> {
            val firstDay = hourlies.first()
            // Index of the first hourly of the next day, or 0 if there is none.
            var todayHours = 0

            for (index in hourlies.indices) {
                val hour = hourlies[index]
                if (comparePeriod(CalendarUnit.DAY, hour, firstDay.timestamp, firstDay.timeZone, calendar) > 0) {
                    todayHours = index
                    break
                }
            }

            // Keep at most 24 hourlies before the start of tomorrow.
            if (todayHours > 24) {
                // Example: if the next day starts at index 30, the list starts at index 6,
                // dropping the 6 oldest hourlies, and tomorrow begins at 24.
                val sliceStartIndex2 = todayHours - 24
                val slicedRaws = hourlies.subList(sliceStartIndex2, hourlies.size)
                val correctedTodayHours = todayHours - sliceStartIndex2
                return Pair(slicedRaws.map { checkNotNull(it) }, correctedTodayHours)
            }
            return Pair(
                hourlies.map { checkNotNull(it) },
                todayHours
            )
        }

        val splitHourlies = if (bigHourlies.isNotEmpty()) {
            slice(bigHourlies)
        } else {
            Pair(emptyList<WeatherRaw>(), -1)
        }

        this.hourlies = splitHourlies.first
        this.tomorrowBeginAt = splitHourlies.second
        // The zone comes from the last hourly, or from the device default when that hourly has
        // none; slicing above ran before the calendar took this zone.
        this.timeZone = bigHourlies.last().timeZone ?: ImmutableTimeZone(TimeZone.getDefault())
        this.calendar.setTimeZone(this.timeZone)
    }

    fun computeCurrent(): MutableWeatherRaw? {
        val tomorrowIndex = tomorrowBeginAt
        if (tomorrowIndex == 0) {
            return null
        }

        // Today is indices 0 until tomorrowBeginAt, which is at least 1 here, so first() below
        // cannot fail.
        val todayHourlies = hourlies.subList(0, tomorrowIndex)

        val current = MutableWeatherRaw(provider, TimeType.CURRENT).apply {
            timestamp = createdAt
        }
        checkNotNull(current)

        // Only finite temperatures count; if none are finite, the bound stays NaN.
        current.tempMin = todayHourlies.map { it.tempMin }.filter { it.isFinite() }.minOrNull() ?: Double.NaN
        current.tempMax = todayHourlies.map { it.tempMax }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN

        val firstHour = todayHourlies.first()
        current.mergeFrom(firstHour, true)

        if (hourlies.isNotEmpty()) {
            // The probability window is capped by the preference but may reach past today: with a
            // preference of 6 and 30 hourlies it covers indices 0 to 5.
            val validHoursCount = IntPreference.PRECIP_PROBAB_HOURS.get(prefs).let { hoursCount ->
                if (hourlies.size > hoursCount) hoursCount else hourlies.size
            }
            val maxPrecipitationHours = hourlies.subList(0, validHoursCount)
            current.precipProbability = maxPrecipitationHours
                .mapNotNull { it.takeIf { hour -> hour.precipProbability.isFinite() } }
                .maxOfOrNull { it.precipProbability.takeIf { it.isFinite() } ?: Double.NaN }
                ?: Double.NaN
        }

        return current
    }

    fun indexAt(timestamp: Long): Int {
        val hourlyList = hourlies
        // Binary search by timestamp assumes hourlies are sorted by it; an exact timestamp match
        // is returned at once.
        val hourlyIndex = hourlyList.binarySearchBy(timestamp, 0, hourlyList.size) { it.timestamp }

        if (hourlyIndex < 0) {
            // No exact match: walk hour by hour towards the hourly covering the timestamp.
            var adjustedNearestIndex = if (hourlyIndex == -1) 0 else -hourlyIndex
            var direction = 0

            while (true) {
                if (adjustedNearestIndex >= 0 && adjustedNearestIndex < hourlyList.size) {
                    val hour = hourlyList[adjustedNearestIndex]
                    val hourPeriod = comparePeriod(CalendarUnit.HOUR, hour, timestamp, timeZone, calendar)

                    if (hourPeriod == 0) {
                        return adjustedNearestIndex
                    }

                    // A sign change means the walk has passed the timestamp. The index then moves
                    // by the sign of this hour's day comparison, keeping the move only if it stays
                    // in range, and is returned.
                    val directionChanged = direction != 0 && Integer.signum(hourPeriod) != Integer.signum(direction)

                    if (directionChanged) {
                        val dayPeriod = comparePeriod(CalendarUnit.DAY, hour, timestamp, timeZone, calendar)
                        val adjustedInsertPoint = adjustedNearestIndex - Integer.signum(dayPeriod)

                        if (adjustedInsertPoint in 0 until hourlyList.size) {
                            adjustedNearestIndex = adjustedInsertPoint
                        }
                        return adjustedNearestIndex
                    }

                    adjustedNearestIndex -= Integer.signum(hourPeriod)
                    direction = hourPeriod
                    continue
                }
                // Once stepping has begun, leaving the list returns the out-of-range index, so the
                // result can be -1 or hourlies.size.
                if (direction != 0) {
                    return adjustedNearestIndex
                }
                adjustedNearestIndex--
            }
        }

        return hourlyIndex
    }

    override fun toString(): String {
        val builder = ToStringBuilder("WeatherDataComputer", 26)
        builder.add(provider, "provider")
        builder.add(hourlies.size, "bigHourlies")
        builder.add(tomorrowBeginAt, "tomorrowBeginAt")
        return builder.toString()
    }
}
