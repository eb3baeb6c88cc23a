/*
 * Turns a mutable bundle of current, hourly and daily weather entries into a consistent immutable
 * bundle, and supplies the calendar-period helpers and icon pickers that this needs.
 * consolidateBundle first settles the bundle's time zone. It then drops stale entries, keeps at
 * most one entry per hour or day, maps each day to its hourlies, rolls full days of hourlies up
 * into daily aggregates and finally aligns the current entry with today. pickDistinctByPeriod,
 * isSameDay and fillMissing all rest on comparePeriod, which compares two instants field by field
 * on a shared Calendar, so the zone each call sets decides the outcome. fillMissing rebuilds a
 * list slot by slot from two sources.
 */
package app.weather.bundle

import reporting.ErrorReporter
import logging.LogLevel
import app.log.Logger2
import app.prefs.IntPreference
import app.time.TimeZones
import app.util4.AppUtils
import app.util4.IntPair
import app.astro.IconResolver
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.WeatherRaw
import weather.codec.WeatherRawUtils
import weather.format.WeatherFormatUtils
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object WeatherDataUtils {

    /**
     * Returns null for a null receiver. Otherwise it works on a new bundle built from the receiver
     * and returns that bundle's immutable form. The zone must be fixed before the filters and
     * period checks below, since they all read bundle.timezone.
     */
    fun MutableWeatherRawBundle?.consolidateBundle(): ImmutableWeatherRawBundle? {
        if (this == null) return null
        val bundle = MutableWeatherRawBundle(this)
        bundle.releaseRaws()
        // A missing zone is taken from the current entry, then from the first hourly entry that
        // has a zone, then from the first daily one, and lastly from the device default.
        if (bundle.timezone == null) {
            val current = bundle.current
            val currentTimeZone: ImmutableTimeZone? = current?.timeZone
            if (current != null && currentTimeZone != null) {
                bundle.timezone = currentTimeZone
            } else {
                val hourlyTimeZone: ImmutableTimeZone? = findTimeZone(bundle.hourly)
                if (hourlyTimeZone != null) {
                    bundle.timezone = hourlyTimeZone
                    Logger2.info("MutableWeatherRawBundle", "determineTimezone: no current time zone, using hourly.")
                } else {
                    val dailyTimeZone: ImmutableTimeZone? = findTimeZone(bundle.daily)
                    if (dailyTimeZone != null) {
                        bundle.timezone = dailyTimeZone
                        Logger2.info("MutableWeatherRawBundle", "determineTimezone: no hourly time zone, using daily.")
                    } else {
                        Logger2.warn("MutableWeatherRawBundle", "determineTimezone: no hourly/daily time zone, using device TZ.")
                        bundle.timezone = TimeZones.toImmutableZone(TimeZone.getDefault())
                    }
                }
            }
        }

        val currentTimeMillis: Long = System.currentTimeMillis()
        val currentRaw = bundle.current
        if (currentRaw != null) {
            // The mismatch is only reported, not corrected. For example, a current timestamp 26
            // hours behind the device gives a diff of minus 26 hours, whose absolute value passes
            // the one-day limit, and processing then continues as normal.
            val diff: Long = currentRaw.timestamp - currentTimeMillis
            if (Math.abs(diff) >= TimeUnit.DAYS.toMillis(1)) {
                val weatherTime: String = AppUtils.formatDateTimeWithZone(currentRaw.timestamp, null)
                val deviceTime: String = AppUtils.formatDateTimeWithZone(currentTimeMillis, null)
                ErrorReporter.report(
                    LogLevel.DEVICE_WRONG_TIME,
                    "MutableWeatherRawBundle",
                    "dropOutdatedEntries: weather's and device's times not matching: weather: $weatherTime, device: $deviceTime; diff: ${AppUtils.formatDuration(diff)}"
                )
            }
        }

        // One calendar in the bundle's zone, or the device zone if it has none, is shared by both
        // filters. The filters get 0 for hourlies and 1 for dailies, and they run before distinct
        // periods are picked.
        val instance: Calendar = Calendar.getInstance(bundle.timezone ?: TimeZone.getDefault())
        bundle.hourly.removeIf(PredicateWrapper(0, RawTimeFilter(currentTimeMillis, instance, 0)))
        bundle.daily.removeIf(PredicateWrapper(1, RawTimeFilter(currentTimeMillis, instance, 1)))

        // Dailies are capped at 8 and hourlies at the HOURLIES_COUNT flag. Each list keeps the
        // first valid entry of each day or hour, starting from the period of the current
        // timestamp.
        val currentTimestamp: Long = WeatherRawUtils.currentTimestamp(bundle)
        bundle.daily = pickDistinctByPeriod(currentTimestamp, bundle.timezone, bundle.daily, 8, CalendarUnit.DAY)
        bundle.hourly = pickDistinctByPeriod(
            currentTimestamp,
            bundle.timezone,
            bundle.hourly,
            FeatureFlags.HOURLIES_COUNT.value(),
            CalendarUnit.HOUR
        )

        // Maps each day index to the range of hourly indices that fall on that day.
        val dayToHourIndex = bundle.dayToHourIndex
        // For each day, the first and last indices of the hourlies on that day form its range.
        // Example: 48 hourlies starting at 14:00 give day 0 the range (0, 9), day 1 (10, 33) and
        // day 2 (34, 47). A day with no hourlies ends the loop, so later days get no range either.
        if (bundle.hourly.isNotEmpty() && bundle.daily.isNotEmpty()) {
            for (i in 0 until bundle.daily.size) {
                val day: MutableWeatherRaw = bundle.daily[i]
                val hourly: List<MutableWeatherRaw> = bundle.hourly
                var firstIndex = -1
                var lastIndex = -1
                for (j in 0 until hourly.size) {
                    val hour = hourly[j]
                    if (WeatherRawUtils.isSameDayAs(hour, day)) {
                        if (firstIndex < 0) {
                            firstIndex = j
                        }
                        lastIndex = j
                    } else if (firstIndex > 0) {
                        break
                    }
                }
                val range: IntPair? = if (firstIndex < 0) null else IntPair(firstIndex, lastIndex)
                if (range == null) {
                    break
                }
                dayToHourIndex[i] = range
            }
        }

        val current = bundle.current
        // Widens the first hourly's temperature range by the current reading: a first-hour minimum
        // of 12 with a current minimum of 10 becomes 10. This is skipped when the current entry is
        // invalid.
        if (current != null && !WeatherRawUtils.isInvalid(current) && bundle.hourly.isNotEmpty()) {
            val firstHour: MutableWeatherRaw = bundle.hourly[0]
            firstHour.tempMin = Math.min(firstHour.tempMin, current.tempMin)
            firstHour.tempMax = Math.max(firstHour.tempMax, current.tempMax)
        }

        // Days covered by a full set of hourlies take their aggregates from those hourlies.
        if (bundle.hourly.isNotEmpty() && bundle.daily.isNotEmpty()) {
            for (i in 0 until bundle.daily.size) {
                val day: MutableWeatherRaw = bundle.daily[i]
                val range: IntPair = dayToHourIndex[i] ?: continue
                val hourly: List<MutableWeatherRaw> = bundle.hourly
                // subList treats end as exclusive, and the cap keeps it inside the list. A range
                // of (0, 23) takes indices 0 to 23, which is 24 hours.
                val end: Int = Math.min(range.second + 1, hourly.size)
                val hours: List<MutableWeatherRaw> = hourly.subList(range.first, end)
                // Only days with at least 24 hourlies are overwritten, so a partial today keeps
                // the daily values it came with. Non-finite values are ignored. If none are finite
                // the field becomes NaN, and average of an empty list is also NaN.
                if (hours.size >= 24) {
                    day.precipProbability = hours.map { it.precipProbability }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                    day.precipIntensity = hours.map { it.precipIntensity }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                    day.tempMin = hours.map { it.tempMin }.filter { it.isFinite() }.minOrNull() ?: Double.NaN
                    day.tempMax = hours.map { it.tempMax }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                    day.clouds = hours.map { it.clouds }.filter { it.isFinite() }.average()
                    day.normalize()
                }
            }
        }

        // Makes the current entry agree with today's forecast. With no current entry, today's
        // entry itself becomes current. With no today, or with a current entry on another day in
        // today's zone, current is left as it is and a warning is logged.
        val today: MutableWeatherRaw? = bundle.daily.firstOrNull()
        val currentWeather: MutableWeatherRaw? = bundle.current
        if (currentWeather == null) {
            bundle.current = today
            Logger2.warn("MutableWeatherRawBundle", "makeCurrentConsistentWithForecast: no current weather, using today")
        } else if (today == null) {
            Logger2.warn("MutableWeatherRawBundle", "makeCurrentConsistentWithForecast: no today, skipping")
        } else if (!isSameDay(today, currentWeather.timestamp, today.timeZone, GregorianCalendar())) {
            val currentTime: String = AppUtils.formatDateTimeWithZone(currentWeather.timestamp, currentWeather.timeZone)
            val todayTime: String = AppUtils.formatDateTimeWithZone(today.timestamp, today.timeZone)
            Logger2.warn(
                "MutableWeatherRawBundle",
                "makeCurrentConsistentWithForecast: today's time doesn't match current; current: $currentTime; today: $todayTime"
            )
        } else {
            // The count is capped by the hourly size so that subList stays in range. Example: with
            // the preference at 3, current at 0.0, today at 0.3 and hourlies at 0.1, 0.4 and 0.2,
            // the probability becomes 0.4, the highest of the five.
            val count: Int = Math.min(bundle.hourly.size, IntPreference.PRECIP_PROBAB_HOURS.get())
            val raws = ArrayList<MutableWeatherRaw>(count + 2)
            raws.add(currentWeather)
            raws.add(today)
            if (bundle.hourly.isNotEmpty()) {
                raws.addAll(bundle.hourly.subList(0, count))
            }
            currentWeather.precipProbability = raws.map { it.precipProbability }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
            currentWeather.tempMin = today.tempMin
            currentWeather.tempMax = today.tempMax
        }
        // releaseRaws runs again here, after the bundle's lists were replaced and edited, right
        // before the bundle is frozen.
        bundle.releaseRaws()
        return bundle.toImmutable()
    }

    /**
     * Shorthand for adding a FillingReason, with no detail cause and not ignored unless these are
     * given.
     */
    fun HashSet<FillingReason>.addEntry(
        cause: String,
        type: TimeType,
        detailCause: String? = null,
        ignored: Boolean = false
    ) {
        add(FillingReason(cause, type, detailCause, ignored))
    }

    /**
     * Wraps each entry in a new MutableWeatherRaw, keeping the order, in a fresh ArrayList.
     */
    fun List<WeatherRaw>.copyToMutable(): ArrayList<MutableWeatherRaw> {
        return this.mapTo(arrayListOf()) { MutableWeatherRaw(it) }
    }

    /**
     * A null zone means the device default. The zone is set before the time so that the calendar's
     * fields are computed for the millis in that zone.
     */
    fun setCalendarTime(calendar: Calendar, timeInMilliseconds: Long, timeZone: TimeZone?) {
        calendar.timeZone = timeZone ?: TimeZone.getDefault()
        calendar.timeInMillis = timeInMilliseconds
    }

    /**
     * Returns the zone of the first entry that has one, or null for an empty list or when no entry
     * has a zone.
     */
    fun findTimeZone(list: List<WeatherRaw>): ImmutableTimeZone? {
        return list.firstOrNull { it.timeZone != null }?.timeZone
    }

    /**
     * Keeps entries in input order. Invalid entries are skipped, the first kept entry must not
     * fall in a period before untilTimestamp's, and an entry in the same period as the last kept
     * one is skipped. A negative maxCount means no limit, and 0 yields an empty list. Example with
     * HOUR and untilTimestamp at 10:15: entries at 9:00, 10:00, 10:30 and 11:00 keep 10:00 and
     * 11:00.
     */
    fun pickDistinctByPeriod(
        untilTimestamp: Long,
        timezone: TimeZone?,
        items: List<MutableWeatherRaw>?,
        maxCount: Int,
        period: CalendarUnit
    ): ArrayList<MutableWeatherRaw> {

        if (items == null) return arrayListOf()
        checkNotNull(items)
        if (maxCount == 0) return arrayListOf()

        val limit = if (maxCount < 0) items.size else maxCount
        val result = ArrayList<MutableWeatherRaw>(limit)

        if (items.isNotEmpty()) {
            val cal = GregorianCalendar()

            for (raw in items) {
                if (WeatherRawUtils.isInvalid(raw) ||
                    result.isEmpty() && comparePeriod(period, raw, untilTimestamp, timezone, cal) < 0
                ) continue
                if (result.isNotEmpty()) {
                    val latest = result[result.size - 1]
                    if (comparePeriod(period, latest, raw.timestamp, raw.timeZone, cal) == 0) continue
                }
                // The limit is checked before adding, so the result holds at most limit entries
                // and the loop stops once it is full.
                if (result.size >= limit) break
                result += raw
            }
        }
        return result
    }

    /**
     * Returns -1, 0 or 1 as aSingle's period is before, equal to or after the period of instant y.
     * The fields in period.calendarFields are checked in order, and the first differing field
     * decides. A null aSingle counts as before. y is read in zone x and aSingle in its own zone
     * only when both zones are present; otherwise both are read in the device default. The
     * calendar is reused and left set to aSingle's time.
     */
    fun comparePeriod(period: CalendarUnit, aSingle: WeatherRaw?, y: Long, x: TimeZone?, calendar: Calendar): Int {
        if (aSingle == null) {
            return -1
        } else {
            val timestamp2 = aSingle.timestamp
            val localTimeZone2 = aSingle.timeZone
            val tz1 = if (x != null && localTimeZone2 != null) x else null
            val tz2 = if (x != null && localTimeZone2 != null) localTimeZone2 else null
            val field = period.calendarFields
            setCalendarTime(calendar, y, tz1)
            val i = IntArray(field.size)

            for (index in field.indices) {
                i[index] = calendar[field[index]]
            }

            setCalendarTime(calendar, timestamp2, tz2)

            for (index in field.indices) {
                val k = calendar.get(field[index])
                val j = i[index]
                if (j > k) {
                    return -1
                } else if (j < k) {
                    return 1
                }
            }

            return 0
        }
    }

    /**
     * An empty toBeFilled gets copies of all fillers, and empty fillers leave it unchanged.
     * Otherwise the list is rebuilt with max(size) slots at type.generateTime(i), in the first
     * filler's zone. Slots matched by neither list are dropped, so the result can be shorter.
     */
    fun fillMissing(
        toBeFilled: MutableList<MutableWeatherRaw>,
        fillers: List<WeatherRaw>,
        type: TimeType
    ) {
        // With nothing to fill, the result is simply copies of every filler, in filler order.
        if (toBeFilled.isEmpty()) {
            toBeFilled.addAll(fillers.copyToMutable())
            return
        }
        if (fillers.isEmpty())
            return
        val resultSize = toBeFilled.size.coerceAtLeast(fillers.size)
        val result = ArrayList<MutableWeatherRaw>(resultSize)
        // Slot times come from the first filler's zone, or from the calendar's default zone if
        // that filler has none. Every new slot is stamped with the first filler's provider until a
        // matched entry replaces it.
        val gc: Calendar = GregorianCalendar().also {
            it.timeZone = fillers.first().timeZone ?: it.timeZone
        }
        val provider = fillers.first().provider

        for (i in 0 until resultSize) {
            val newSingle = MutableWeatherRaw(provider, type)

            val baseTimestamp = type.generateTime(i, gc).also { newSingle.timestamp = it }
            // Dailies are matched by day, and every other type, current included, is matched by
            // hour.
            val availableTimeSegments = if (type == TimeType.DAILY) CalendarUnit.DAY else CalendarUnit.HOUR
            var fromFiled = false
            // Only the first entry of toBeFilled in the slot's period is used. Even if that entry
            // is invalid or on another day, the slot is still kept, carrying only its generated
            // time.
            for (it in toBeFilled) {
                if (availableTimeSegments.comparePeriod(it, baseTimestamp, it.timeZone, gc) != 0)
                    continue
                val isCurrentSectionEliminated = type == TimeType.CURRENT
                if (!WeatherRawUtils.isInvalid(it) &&
                    (isCurrentSectionEliminated || WeatherRawUtils.isSameDayAs(newSingle, it))
                ) {
                    // Values are copied only when present. Storm distance, wind bearing and UV
                    // index count as present only above 0, so a 0 from the entry is not copied.
                    val d = it.stormDistance
                    if (d > 0) {
                        newSingle.stormDistance = d
                    }
                    it.timeZone?.let {
                        newSingle.timeZone = it
                    }
                    if (!WeatherFormatUtils.isMissing(it.locLat))
                        newSingle.locLat = it.locLat

                    if (!WeatherFormatUtils.isMissing(it.locLon))
                        newSingle.locLon = it.locLon

                    if (!WeatherFormatUtils.isMissing(it.clouds))
                        newSingle.clouds = it.clouds

                    if (!WeatherFormatUtils.isMissing(it.pressure))
                        newSingle.pressure = it.pressure

                    if (!WeatherFormatUtils.isMissing(it.wind))
                        newSingle.wind = it.wind

                    if (!WeatherFormatUtils.isMissing(it.humidity))
                        newSingle.humidity = it.humidity

                    if (!WeatherFormatUtils.isMissing(it.precipIntensity))
                        newSingle.precipIntensity = it.precipIntensity

                    if (!WeatherFormatUtils.isMissing(it.precipProbability))
                        newSingle.precipProbability = it.precipProbability

                    if (!WeatherFormatUtils.isMissing(it.temp))
                        newSingle.temp = it.temp

                    if (!WeatherFormatUtils.isMissing(it.tempMin))
                        newSingle.tempMin = it.tempMin

                    if (!WeatherFormatUtils.isMissing(it.tempMax))
                        newSingle.tempMax = it.tempMax

                    if (!WeatherFormatUtils.isMissing(it.apparentTemperature))
                        newSingle.apparentTemperature = it.apparentTemperature

                    if (!WeatherFormatUtils.isMissing(it.dewPoint))
                        newSingle.dewPoint = it.dewPoint

                    val w = it.condition
                    if (w != WeatherCondition.INVALID)
                        newSingle.condition = w

                    val wb = it.windBearing
                    if (wb > 0)
                        newSingle.windBearing = wb

                    val u = it.uvIndex
                    if (u > 0)
                        newSingle.uvIndex = u

                    if (!WeatherFormatUtils.isMissing(it.windGust))
                        newSingle.windGust = it.windGust

                    if (!WeatherFormatUtils.isMissing(it.snowCover))
                        newSingle.snowCover = it.snowCover

                    // The condition's daytime flag is then reset from the slot's sunrise and
                    // sunset times at its location and zone.
                    val condition = newSingle.condition
                    val sunTimes = IconResolver.UI.resolve(
                        newSingle.locLat,
                        newSingle.locLon,
                        newSingle.timeZone,
                        newSingle.timestamp
                    )
                    // The current entry gets the day phase of the present moment.
                    val phaseTime = if (isCurrentSectionEliminated) System.currentTimeMillis() else newSingle.timestamp
                    newSingle.condition = condition.withDaytime(LocaleHelper.isWithinTwoDays(sunTimes.sunrise, sunTimes.sunset, phaseTime))

                    // The slot's provider list is replaced by the matched entry's list.
                    newSingle.providers.clear()
                    newSingle.provider = it.provider
                    newSingle.providers.addAll(it.providers)
                }
                // Restores the generated time in case anything above changed it. Later matching
                // against fillers uses baseTimestamp.
                newSingle.timestamp = baseTimestamp
                fromFiled = true
                break
            }

            // The first filler in the slot's period, read in the zone the slot now has, is merged
            // in, with the flag set for the current type. A slot matched by neither list stays out
            // of the result.
            for (s in fillers) {
                if (availableTimeSegments.comparePeriod(s, baseTimestamp, newSingle.timeZone, gc) == 0) {
                    newSingle.mergeFrom(s, type == TimeType.CURRENT)
                    fromFiled = true
                    break
                }
            }

            if (fromFiled)
                result += newSingle
        }

        // The list is emptied and refilled in place, so callers holding toBeFilled see the rebuilt
        // entries.
        toBeFilled.clear()
        toBeFilled += result
    }

    /**
     * Picks the first CloudCover, in declaration order, whose maxAmount exceeds the value, and
     * OVERCAST if none does. NaN is below nothing, so it also gives OVERCAST.
     */
    fun Double.cloudinessLevel(): CloudCover {
        return CloudCover.entries.firstOrNull { this < it.maxAmount } ?: CloudCover.OVERCAST
    }

    /**
     * True when raw lies on the same calendar day as timestamp, under comparePeriod's zone rules.
     * A null raw gives false.
     */
    fun isSameDay(
        raw: WeatherRaw?,
        timestamp: Long,
        timeZone: TimeZone?,
        calendar: Calendar
    ): Boolean {
        return comparePeriod(CalendarUnit.DAY, raw, timestamp, timeZone, calendar) == 0
    }

    /**
     * The bounds are inclusive: 0.2 gives SUNNY, 0.5 PARTLYCLOUDY_DAY and 0.9 MOSTLY_CLOUDY, while
     * anything above 0.9, or NaN, gives OVERCAST.
     */
    fun iconForCloudiness(cloudiness: Double): WeatherCondition {
        return if (cloudiness <= 0.2)
            WeatherCondition.SUNNY
        else if (cloudiness <= 0.5)
            WeatherCondition.PARTLYCLOUDY_DAY
        else if (cloudiness <= 0.9)
            WeatherCondition.MOSTLY_CLOUDY
        else
            WeatherCondition.OVERCAST
    }

    /**
     * Snow needs a known temperature below 0. Otherwise intensity decides, with exactly 10.0 still
     * RAINY and anything above it POURING.
     */
    fun precipIcon(precipIntensity: Double, temp: Double): WeatherCondition {
        return if (temp < 0.0 && !WeatherFormatUtils.isMissing(temp))
            WeatherCondition.SNOWY
        else if (precipIntensity <= 10.0)
            WeatherCondition.RAINY
        else
            WeatherCondition.POURING
    }
}
