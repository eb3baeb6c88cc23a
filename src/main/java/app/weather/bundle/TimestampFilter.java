/*
 * Accepts a record only when it is non-null and its timestamp equals startTime exactly; the time
 * zone and calendar are ignored.
 */
package app.weather.bundle;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import pl.bralavia.funnyweather.weatherdata.WeatherRaw;

public final class TimestampFilter implements WeatherFilter {
    @Override
    public final boolean matches(WeatherRaw it, long startTime, TimeZone timeZone, GregorianCalendar currentCalendar) {
        return null != it && startTime == it.getTimestamp();
    }
}
