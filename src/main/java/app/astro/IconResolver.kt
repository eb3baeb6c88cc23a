package app.astro

import astro.zenith.SunriseCalculator
import astro.zenith.Zenith
import java.util.GregorianCalendar
import java.util.TimeZone
import pl.bralavia.funnyweather.llocation.MutableNamedGeoCoords
import pl.bralavia.funnyweather.support.LApplication

/**
 * Sunrise and sunset of the local day that contains a time. UI decides day and night for icons and
 * uses the end of civil twilight (the sky stays bright a while after sunset); REAL gives the
 * official sunrise and sunset shown in texts.
 */
enum class IconResolver(@JvmField val zenith: Zenith) {
    UI(TwilightType.CIVIL),
    REAL(TwilightType.OFFICIAL),
    ;

    /**
     * [start] is the morning crossing of [zenith], [end] the evening one, both epoch millis. When the
     * sun doesn't cross it that day (polar day or night), both are the start of the local day.
     * A null [timeZone] means the device zone.
     */
    data class SunTimes(val start: Long, val end: Long, val zenith: Zenith) {
        val sunrise: Long get() = start
        val sunset: Long get() = end
    }

    /** The zenith chosen in the settings ("zenith_ui" for [UI], "zenith_sun" for [REAL]); [zenith] while none is. */
    val chosenZenith: Zenith
        get() = ZenithDefaults.stored(LApplication.instance.prefs, this == UI) ?: zenith

    fun resolve(latitude: Double, longitude: Double, timeZone: TimeZone?, time: Long): SunTimes {
        val zenith = chosenZenith
        val zone = timeZone ?: TimeZone.getDefault()
        val calendar = GregorianCalendar(zone)
        calendar.timeInMillis = time
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        val dayStart = calendar.timeInMillis
        val calculator = SunriseCalculator(MutableNamedGeoCoords(latitude, longitude), zone)
        val rise = calculator.computeSunTime(zenith, calendar.clone() as GregorianCalendar, true)
        val set = calculator.computeSunTime(zenith, calendar.clone() as GregorianCalendar, false)
        if (rise == null || set == null) return SunTimes(dayStart, dayStart, zenith)
        return SunTimes(dayStart + (rise * 3_600_000.0).toLong(), dayStart + (set * 3_600_000.0).toLong(), zenith)
    }
}
