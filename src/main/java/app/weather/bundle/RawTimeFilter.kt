/*
 * Tests a MutableWeatherRaw against a cutoff time. Kind 0 accepts raws that fall before the cutoff
 * and get a nonzero CalendarUnit.HOUR.comparePeriod result; any other kind accepts raws before the
 * cutoff that isSameDay does not match. Each check uses the raw's own zone and the calendar held
 * here.
 */
package app.weather.bundle

import java.util.Calendar

import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

class RawTimeFilter : Function1<Any?, Any?> {
    val kind: Int
    val calendar: Calendar?
    val cutoffTimestamp: Long

    constructor(cutoffTimestamp: Long, calendar: Calendar?, kind: Int) : super() {
        this.kind = kind
        this.cutoffTimestamp = cutoffTimestamp
        this.calendar = calendar
    }

    override fun invoke(obj: Any?): Any? {
        when (kind) {
            0 -> {
                var matches: Boolean
                val raw = obj as MutableWeatherRaw
                // calendar must be non-null for either kind; otherwise the !! throws.
                val cal = calendar!!
                // Because the less-than is strict, a raw exactly at the cutoff, such as 1000
                // against 1000, gives false before comparePeriod runs.
                if (!(raw.timestamp < cutoffTimestamp && CalendarUnit.HOUR.comparePeriod(
                        raw,
                        cutoffTimestamp,
                        raw.timeZone,
                        cal
                    ) != 0)
                ) {
                    matches = false
                } else {
                    matches = true
                }
                return matches
            }

            else -> {
                val raw = obj as MutableWeatherRaw
                val cal = calendar!!
                return raw.timestamp < cutoffTimestamp && !WeatherDataUtils.isSameDay(
                    raw,
                    cutoffTimestamp,
                    raw.timeZone,
                    cal
                )
            }
        }
    }
}
