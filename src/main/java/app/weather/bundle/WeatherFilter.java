/*
 * Predicate over a raw weather record, given a target time, time zone and calendar; an
 * implementation may ignore any of them.
 */
package app.weather.bundle;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import pl.bralavia.funnyweather.weatherdata.WeatherRaw;

public interface WeatherFilter {
    boolean matches(WeatherRaw raw, long timeToMatch, TimeZone timeZone, GregorianCalendar c);
}
