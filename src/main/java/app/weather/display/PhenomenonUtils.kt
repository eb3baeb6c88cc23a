/*
 * Helpers for phenomenon and temperature texts: a rounded hour count until a phenomenon begins or
 * ends, a temperature band lookup whose thresholds shift by season, and a time-and-date formatter.
 * The season comes from the device's current month, not from the forecast time.
 */
package app.weather.display

import app.log.Logger2
import app.util4.AppUtils2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min
import pl.bralavia.funnyweather.b.UnreachableStatementError

object PhenomenonUtils {
    /**
     * The result is negative when the chosen weather lies before now. Example: a timestamp
     * 5,400,000 ms ahead gives 1.5 before roundHalfUp to zero decimals.
     */
    fun hoursUntil(phenomenon: Phenomenon, now: Long, endOfPhenomenon: Boolean): Int {
        val weather = if (endOfPhenomenon) phenomenon.endWeather else phenomenon.beginWeather
        return AppUtils2.roundHalfUp((weather.timestampRaw - now) / 3_600_000.0, 0).toInt()
    }

    /**
     * Bands are tried in declaration order, and the first whose threshold is at or above
     * temperatureF wins; if none matches, VERY_HOT is returned. The threshold is i, or min(0, i)
     * for clampToZero bands, plus base, shiftC in summer or shiftD in winter. Example: i = 5 and a
     * clampToZero band with base 3 in spring give 0 + 3 = 3.
     * TemperatureUtils.getCategoryTemperature computes the same threshold.
     */
    fun findCategory(temperatureF: Double, i: Int, seasonal: Boolean): TemperatureBand {
        // Without seasonal, every band uses base, the same as in spring or fall.
        val isWinter: Season = if (seasonal) {
            val month = GregorianCalendar().get(Calendar.MONTH)
            when (month) {
                Calendar.DECEMBER,
                Calendar.JANUARY,
                Calendar.FEBRUARY -> Season.WINTER
                Calendar.MARCH,
                Calendar.APRIL,
                Calendar.MAY,
                Calendar.SEPTEMBER,
                Calendar.OCTOBER,
                Calendar.NOVEMBER -> Season.SPRING_FALL
                Calendar.JUNE,
                Calendar.JULY,
                Calendar.AUGUST -> Season.SUMMER
                else -> {
                    // MONTH values are all covered above, so this branch only logs and falls back
                    // to the spring and fall offsets.
                    Logger2.reportException(
                        false,
                        UnreachableStatementError("Unknown month: $month")
                    )
                    Season.SPRING_FALL
                }
            }
        }else {
            Season.SPRING_FALL
        }
        for (band in TemperatureBand.entries) {
            val temp = if (band.clampToZero) min(0, i).toDouble() else i.toDouble()

            val m: Double = when (isWinter) {
                Season.SPRING_FALL -> band.base
                Season.SUMMER -> band.shiftC
                Season.WINTER -> band.shiftD
            }
            if (temperatureF <= temp + m) {
                return band
            }
        }
        return TemperatureBand.VERY_HOT
    }

    /**
     * The pattern comes from getBestDateTimePattern, so field order and separators follow the
     * locale. The time zone is applied only when one is given.
     */
    fun formatTime(l: Long, timeZone: TimeZone?, locale: Locale?, amPm: Boolean): String {
        val actualLocale = locale ?: Locale.getDefault()
        val AMPM_longerDate = android.text.format.DateFormat.getBestDateTimePattern(
            actualLocale,
            if (amPm) "HH:mm, dd.MM" else "hh:mm a, dd.MM")
        val sdf = SimpleDateFormat(AMPM_longerDate, actualLocale)
        if (timeZone != null) {
            sdf.timeZone = timeZone
        }
        val instance = Calendar.getInstance()
        instance.timeInMillis = l

        // Minute and second are zeroed on a calendar in the device's default zone before the date
        // is formatted.
        instance[Calendar.MINUTE] = 0
        instance[Calendar.SECOND] = 0
        return sdf.format(instance.time)
    }
}
