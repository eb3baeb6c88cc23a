/*
 * Computes local sunrise or sunset time in hours for fixed coordinates and a time zone, or null
 * when the sun never crosses the given zenith that day. It estimates the sun's mean anomaly and
 * true longitude from the day of year. From those it derives declination, hour angle and right
 * ascension, which give a UTC time. It then shifts that time by the zone's standard offset and by
 * one hour during daylight time.
 */
package astro.zenith;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.location.GeoCoords;
import pl.bralavia.funnyweather.llocation.MutableNamedGeoCoords;

public final class SunriseCalculator {
    public final GeoCoords coords;
    public final TimeZone timeZone;

    public SunriseCalculator(MutableNamedGeoCoords coordinates, TimeZone tz) {
        this.coords = coordinates;
        this.timeZone = tz;
    }

    public final Double computeSunTime(Zenith zenith, GregorianCalendar calendar, boolean isSunrise) {
        // This changes the time zone of the caller's calendar as a side effect.
        calendar.setTimeZone(this.timeZone);
        double dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        double v = 6;
        // Starts from 06:00 for sunrise or 18:00 for sunset, corrected by longitude in hours (15
        // degrees per hour). For example, day 172 at longitude 15 for sunrise gives 172 + (6 - 1)
        // / 24 ≈ 172.208.
        double fractionOfDay = ((isSunrise ? v : v + 12) - this.coords.getLongitude() / 15.0D) / 24.0D + dayOfYear;

        // Continuing the example: 172.208 * 0.9856 - 3.289 ≈ 166.44 degrees.
        double anomaly = fractionOfDay * 0.9856D - 3.289D;

        // 57.2957... converts between degrees and radians. Only values above 360 are wrapped, so
        // the result can be negative.
        double longitude = Math.sin(anomaly / 57.29577951308232D * 2.0D) * 0.020D + 282.634D + (Math.sin(anomaly / 57.29577951308232D) * 1.916D + anomaly);
        if (longitude > 360.0D) {
            longitude -= 360.0D;
        }

        // sinDec is the sine of the declination; cosDec is recovered through asin and cos.
        double sinDec = Math.sin(longitude / 57.29577951308232D) * 0.39782D;
        double cosDec = Math.cos(Math.asin(sinDec));
        // The cosine of the local hour angle at which the sun reaches the given zenith, for this
        // latitude.
        double cosH = (Math.cos(zenith.degrees() / 57.29577951308232D) - sinDec * Math.sin(this.coords.getLatitude() / 57.29577951308232D)) / (cosDec * Math.cos(
                this.coords.getLatitude() / 57.29577951308232D));

        // Outside [-1, 1] the acos below is undefined, meaning the sun stays above or below the
        // zenith all day. Despite the variable's name, this case returns null.
        boolean visible = cosH < -1.0D || cosH > 1.0D;
        if (visible) {
            return null;
        }

        // Sunrise uses 360 minus the angle so that the hour angle falls before solar noon.
        double hour = isSunrise ? (360.0D - Math.acos(cosH) * 57.29577951308232D) : Math.acos(cosH) * 57.29577951308232D;
        hour /= 15.0D;

        // The extra multiply and divide by 57.2957... cancel out, so this is atan(0.91764 * tan
        // L), converted to degrees.
        double raDegrees = Math.atan(
                Math.tan(longitude / 57.29577951308232D) * 57.29577951308232D * 0.91764D / 57.29577951308232D) * 57.29577951308232D;
        if (raDegrees < 0.0D) {
            raDegrees += 360.0D;
        } else if (raDegrees > 360.0D) {
            raDegrees -= 360.0D;
        }

        // atan only returns values in one half-turn, so right ascension is moved into the same
        // 90-degree quadrant as the longitude.
        double raQuad = Math.floor(longitude / 90.0D) * 90.0D;
        double raShifted = Math.floor(raDegrees / 90.0D) * 90.0D;
        double raAdjusted = raQuad - raShifted + raDegrees;
        raAdjusted /= 15.0D;

        // Local mean time, wrapped into the range 0–24.
        double o = raAdjusted + hour - 0.06571D * fractionOfDay - 6.622D;
        if (o < 0.0D) {
            o += 24.0D;
        } else if (o > 24.0D) {
            o -= 24.0D;
        }

        // Subtracting the longitude in hours turns local mean time into UTC hours.
        double nauticalTime = o - this.coords.getLongitude() / 15.0D;

        // ZONE_OFFSET is in milliseconds, and 3.6E06 ms equals one hour. This is the zone's
        // standard offset, without daylight saving.
        double EOT = calendar.get(Calendar.ZONE_OFFSET) / 3.6E06;

        double solarTime = nauticalTime + EOT;
        // Daylight time always adds exactly one hour, whatever the zone's real DST amount.
        boolean inDST = this.timeZone.inDaylightTime(calendar.getTime());
        if (inDST) {
            solarTime += 1.0D;
        }
        // Only overflow past 24 is wrapped; a result below zero is returned as it is.
        if (solarTime > 24.0D) {
            solarTime -= 24.0D;
        }
        return solarTime;
    }
}
