package pl.bralavia.funnyweather.weatherproviders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import pl.bralavia.funnyweather.astro.SunCalculator;
import pl.bralavia.funnyweather.daytime.DayTime;
import pl.bralavia.funnyweather.b.UnreachableStatementError;
import pl.bralavia.funnyweather.llog.utils.TimeFormatter;
import pl.bralavia.lserial.MalformedSerializedDataException;
import pl.bralavia.lserial.SerialEntity;
import pl.bralavia.lserial.SerialReader;
import pl.bralavia.lserial.SerialWriter;
import pl.bralavia.lserial.Serializer;

/**
 * Raw weather data as delivered by a provider. Missing values are marked with NaN,
 * negative numbers, a null time zone or {@link Condition#INVALID}.
 */
public class WeatherRaw implements SerialEntity, Parcelable, Comparable<WeatherRaw>, Cloneable {

    /**
     * Rebuilds an instance through the private Parcel constructor, which reads the arrays back in
     * the order writeToParcel wrote them.
     */
    public final static Creator<WeatherRaw> CREATOR = new Creator<WeatherRaw>() {
        @Override public WeatherRaw createFromParcel(Parcel source) {return new WeatherRaw(source);}
        @Override public WeatherRaw[] newArray(int size) {return new WeatherRaw[size];}
    };

    /**
     * Set only by markUsingStation, and carried through both serialization routes as the single
     * boolean.
     */
    private boolean usingStation = false;

    /**
     * Zone ID string passed to TimeZone.getTimeZone; null counts as missing and makes the reading
     * invalid.
     */
    private String timeZone;

    /**
     * Sun times are not packed by either serializer, so they start at 0 after construction or
     * unpacking and are filled by computeSunTimes; 0 means not yet computed and -1 means the
     * calculator returned no time.
     */
    private transient long
                sunriseTimeMillis,
                sunsetTimeMillis,
                sunriseTimeMillisUi,
                sunsetTimeMillisUi;

    /**
     * -1 marks a missing value; fillMissingFrom and isIncomplete treat any negative value as
     * missing.
     */
    private int stormDistance = -1,
                windBearing = -1,
                uvIndex = -1;

    /**
     * NaN marks a missing value, and isMissingValue also treats infinities as missing; the
     * declaration order here matches packDoubles and unpackDoubles.
     */
    private double clouds = Double.NaN,
                   pressure = Double.NaN,
                   wind = Double.NaN,
                   humidity = Double.NaN,
                   intensity = Double.NaN,
                   probability = Double.NaN,
                   temp = Double.NaN,
                   tempLow = Double.NaN,
                   tempHigh = Double.NaN,
                   apparentTemperature = Double.NaN,
                   dewPoint = Double.NaN,
                   locLon = Double.NaN,
                   locLat = Double.NaN,
                   windGust = Double.NaN,
                   snowCover = Double.NaN;

    /**
     * Always held in milliseconds: the setter, unpackLongs and normalizeTimestamp pass it through
     * normalizeMillis; the default 0 makes isInvalid true.
     */
    private long     timestampMillis;
    private Condition condition = Condition.INVALID;
    private Provider    provider;

    public WeatherRaw() { }

    /** Positive values below 10^12 are taken as seconds and converted to milliseconds. */
    private long normalizeMillis(final long l) {
        if (l <= 0)                  return l;
        if (l < 1_000_000_000_000L)  return l * 1000;
        else                         return l;
    }

    /**
     * Array sizes must equal the lengths written by writeToParcel, because Parcel's fixed-array
     * readers fail on a length mismatch; the read order must also match the write order.
     */
    private WeatherRaw(Parcel p) {
        final int[] ints = new int[3];
        final long[] longs = new long[1];
        final double[] doubles = new double[15];
        final String[] strings = new String[1];
        final boolean[] booleans = new boolean[1];
        final Parcelable[] prls;
        p.readIntArray(ints);
        p.readLongArray(longs);
        p.readDoubleArray(doubles);
        p.readStringArray(strings);
        p.readBooleanArray(booleans);
        // Provider and Condition are read as Parcelables with this class's loader; a null array
        // fails here with NullPointerException instead of later during unpacking.
        prls = Objects.requireNonNull(p.readParcelableArray(WeatherRaw.class.getClassLoader()));

        unpackInts(ints);
        unpackLongs(longs);
        unpackDoubles(doubles);
        unpackStrings(strings);
        unpackBooleans(booleans);
        unpackObjects(prls);
    }

    /**
     * Returns a field-by-field copy from clone, including any sun times already computed; null
     * input gives null.
     */
    public static WeatherRaw copyOf(WeatherRaw weatherRaw) {
        if (weatherRaw == null) return null;
        else return weatherRaw.clone();
    }

    public WeatherRaw(final Provider provider) {
        this.provider = provider;
    }

    /**
     * Index 0 is the provider and index 1 the condition, the order unpackObjects expects on both
     * serialization routes.
     */
    private Parcelable[] packParcelables() {
        return new Parcelable[] {
            provider,
            condition
        };
    }

    /**
     * Fills only the sun times that are still zero or negative, so a time the calculator could not
     * find (-1) is retried on every call. An invalid reading returns early and leaves all four
     * untouched.
     */
    private void computeSunTimes() {
        normalizeTimestamp();
        if (isInvalid()) return;

        if (sunsetTimeMillis > 0 && sunsetTimeMillisUi > 0 &&
            sunriseTimeMillis > 0 && sunriseTimeMillisUi > 0)  return;

        // The Calendar keeps the device's default zone; the reading's own zone is passed
        // separately to each SunCalculator call.
        final TimeZone timeZone = TimeZone.getTimeZone(this.timeZone);
        final Calendar when = Calendar.getInstance();
        when.setTimeInMillis(timestampMillis);

        if (sunsetTimeMillis <= 0)   sunsetTimeMillis   = unboxTime(SunCalculator.sunset(locLat, locLon, timeZone, when));
        if (sunsetTimeMillisUi <= 0) sunsetTimeMillisUi = unboxTime(SunCalculator.sunsetUi(locLat, locLon, timeZone, when));
        if (sunriseTimeMillis <= 0)  sunriseTimeMillis  = unboxTime(SunCalculator.sunrise(locLat, locLon, timeZone, when));
        if (sunriseTimeMillisUi <= 0)
            sunriseTimeMillisUi = unboxTime(SunCalculator.sunriseUi(locLat, locLon, timeZone, when));
    }

    private int[] packInts() {
        return new int[] {
            stormDistance, windBearing,
            uvIndex
        };
    }

    private String[] packStrings() {
        return new String[] {
            timeZone
        };
    }

    private boolean[] packBooleans() {
        return new boolean[] {
            usingStation
        };
    }

    /**
     * Converts the calculator's nullable result into the -1 sentinel, so computeSunTimes can retry
     * that time later.
     */
    private long unboxTime(final Long l) {
        if (l == null) {
            return -1;
        } else {
            return l;
        }
    }

    private void unpackBooleans(boolean[] booleans) {
        usingStation = booleans[0];
    }

    private void unpackStrings(String[] strings) {
        timeZone = strings[0];
    }

    /**
     * Casts by position; a wrong type in either slot throws ClassCastException, which
     * readSerialData does not convert.
     */
    private void unpackObjects(Object[] prls) {
        provider  = (Provider)  prls[0];
        condition = (Condition) prls[1];
    }

    /**
     * Normalizing here means data stored in seconds is read back as milliseconds.
     */
    private void unpackLongs(long[] longs) {
        timestampMillis = longs[0];
        normalizeTimestamp();
    }

    /**
     * Indices must stay in step with the element order of packDoubles; swapping two entries would
     * silently swap fields such as locLon and locLat.
     */
    private void unpackDoubles(double[] doubles) {
        clouds = doubles[0];
        pressure = doubles[1];
        wind = doubles[2];
        humidity = doubles[3];
        intensity = doubles[4];
        probability = doubles[5];
        temp = doubles[6];
        tempLow = doubles[7];
        tempHigh = doubles[8];
        apparentTemperature = doubles[9];
        dewPoint = doubles[10];
        locLon = doubles[11];
        locLat = doubles[12];
        windGust = doubles[13];
        snowCover = doubles[14];
    }

    private void unpackInts(final int[] ints) {
        stormDistance = ints[0];
        windBearing = ints[1];
        uvIndex = ints[2];
    }

    /**
     * Normalizes before writing, so every serialized timestamp is in milliseconds.
     */
    private long[] packLongs() {
        normalizeTimestamp();
        return new long[] {
            timestampMillis
        };
    }

    private double[] packDoubles() {
        return new double[] {
            clouds,      pressure,     wind,
            humidity,    intensity,
            probability, temp,         tempLow,
            tempHigh,    apparentTemperature, dewPoint,
            locLon,      locLat,
            windGust,    snowCover
        };
    }

    /**
     * NaN and both infinities count as missing, so a provider value that overflowed to infinity is
     * treated like an absent one.
     */
    public static boolean isMissingValue(double d) {
        return Double.isNaN(d) || Double.isInfinite(d);
    }

    private void normalizeTimestamp() {
        timestampMillis = normalizeMillis(timestampMillis);
    }

    /**
     * Object.clone copies every field, including references to provider and condition. The class
     * implements Cloneable, so the checked exception is only rethrown as an error.
     */
    @Override protected final WeatherRaw clone() {
        try {return (WeatherRaw) super.clone();}
        catch (CloneNotSupportedException e) {
            throw new UnreachableStatementError(e);
        }
    }

    @Override public int describeContents() {return 0;}

    @Override public String getSerialName() {return "WeatherRaw";}

    /**
     * Version reported to the lserial framework for this layout of int, long, double, string,
     * boolean and object groups.
     */
    @Override public long getSerialVersion() {return 1;}

    /**
     * Reads the groups in the order writeSerialData writes them, with the expected classes of the
     * two objects given in slot order.
     */
    @Override
    public void readSerialData(SerialReader r) throws MalformedSerializedDataException {
        final int[] ints;
        final long[] longs;
        final double[] doubles;
        final String[] strings;
        final boolean[] booleans;
        final Object[] obj;

        ints    = r.readIntArray();
        longs   = r.readLongArray();
        doubles = r.readDoubleArray();
        strings = r.readStringArray();
        booleans= r.readBooleanArray();
        obj     = r.readObjects(new Object[] {Provider.class, Condition.class});

        // Arrays shorter than the unpack helpers index into throw IndexOutOfBoundsException, which
        // is reported as malformed data; longer arrays are accepted and their extra elements are
        // ignored.
        try {
            unpackInts(ints);
            unpackLongs(longs);
            unpackDoubles(doubles);
            unpackStrings(strings);
            unpackBooleans(booleans);
            unpackObjects(obj);
        } catch (IndexOutOfBoundsException e) {
            throw new MalformedSerializedDataException(e);
        }
    }

    @Override public String serialize() {return Serializer.serialize(this);}

    @Override
    public String toString() {
        // Formatting the sun-time fields shows their current state without computing them, so the
        // output can contain 0 or -1.
        return "WeatherRaw{" +
                "provider=" +          provider +
                ", stormDistance=" +   stormDistance +
                ", timestampMillis=" + TimeFormatter.format(timestampMillis) +
                ", sunsetTimeMillis=" + TimeFormatter.format(sunsetTimeMillis) +
                ", sunriseTimeMillis=" + TimeFormatter.format(sunriseTimeMillis) +
                ", sunsetTimeMillisUi=" + TimeFormatter.format(sunsetTimeMillisUi) +
                ", sunriseTimeMillisUi=" + TimeFormatter.format(sunriseTimeMillisUi) +
                ", clouds=" +          clouds +
                ", pressure=" +        pressure +
                ", wind=" +            wind +
                ", humidity=" +        humidity +
                ", intensity=" +       intensity +
                ", probability=" +     probability +
                ", temp=" +            temp +
                ", tempLow=" +         tempLow +
                ", tempHigh=" +        tempHigh +
                ", apparentTemperature=" + apparentTemperature +
                ", dewPoint=" +        dewPoint +
                ", locLon=" +          locLon +
                ", locLat=" +          locLat +
                ", condition=" +       condition +
                ", timeZone='" +       timeZone + '\'' +
                ", windBearing=" +     windBearing +
                ", uvIndex=" +         uvIndex +
                ", windGust=" +        windGust +
                ", usingStation=" +    usingStation +
                ", snowCover=" +       snowCover +
                '}';
    }

    /**
     * Writes the object count before the objects themselves, so a reader can tell how many objects
     * follow.
     */
    @Override public void writeSerialData(SerialWriter w) {
        final int[] ints = packInts();
        final long[] longs = packLongs();
        final double[] doubles = packDoubles();
        final String[] strings = packStrings();
        final boolean[] booleans = packBooleans();
        final Parcelable[] prls = packParcelables();

        w.writeIntArray(ints);
        w.writeLongArray(longs);
        w.writeDoubleArray(doubles);
        w.writeStringArray(strings);
        w.writeBooleanArray(booleans);
        w.writeInt(prls.length);
        for (Parcelable p : prls) {
            w.writeObject(p);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final int[] ints     = packInts();
        final long[] longs   = packLongs();
        final double[] doubles    = packDoubles();
        final String[] strings    = packStrings();
        final boolean[] booleans = packBooleans();
        final Parcelable[] prls   = packParcelables();

        dest.writeIntArray(ints);
        dest.writeLongArray(longs);
        dest.writeDoubleArray(doubles);
        dest.writeStringArray(strings);
        dest.writeBooleanArray(booleans);
        dest.writeParcelableArray(prls, 0);
    }

    public void setClouds(double clouds) {
        this.clouds = clouds;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    /**
     * Copies every present value of the other reading over this one, skipping sentinels. An
     * invalid source, or one from another day unless forceMerge is set, leaves this reading
     * unchanged. Snow cover and the station flag are not copied. Afterwards the condition is
     * adjusted for night, judged against the current time when forceMerge is true and against this
     * reading's timestamp otherwise.
     */
    public void mergeFrom(final WeatherRaw weatherRaw, final boolean forceMerge) {
        if (weatherRaw.isInvalid())
            return;
        if (!forceMerge && !isSameDay(weatherRaw)) {
            return;
        }
        // Only positive values are copied for these three integer fields, so a source value of 0
        // keeps this reading's value.
        if (weatherRaw.stormDistance > 0) {
            this.stormDistance = weatherRaw.stormDistance;
        }
        if (weatherRaw.timeZone != null) {
            this.timeZone = weatherRaw.timeZone;
        }
        if (!isMissingValue(weatherRaw.locLat)) {
            this.locLat = weatherRaw.locLat;
        }
        if (!isMissingValue(weatherRaw.locLon)) {
            this.locLon = weatherRaw.locLon;
        }
        if (!isMissingValue(weatherRaw.clouds)) {
            this.clouds = weatherRaw.clouds;
        }
        if (!isMissingValue(weatherRaw.pressure)) {
            this.pressure = weatherRaw.pressure;
        }
        if (!isMissingValue(weatherRaw.wind)) {
            this.wind = weatherRaw.wind;
        }
        if (!isMissingValue(weatherRaw.humidity)) {
            this.humidity = weatherRaw.humidity;
        }
        if (!isMissingValue(weatherRaw.intensity)) {
            this.intensity = weatherRaw.intensity;
        }
        if (!isMissingValue(weatherRaw.probability)) {
            this.probability = weatherRaw.probability;
        }
        if (!isMissingValue(weatherRaw.temp)) {
            this.temp = weatherRaw.temp;
        }
        if (!isMissingValue(weatherRaw.tempLow)) {
            this.tempLow = weatherRaw.tempLow;
        }
        if (!isMissingValue(weatherRaw.tempHigh)) {
            this.tempHigh = weatherRaw.tempHigh;
        }
        if (!isMissingValue(weatherRaw.apparentTemperature)) {
            this.apparentTemperature = weatherRaw.apparentTemperature;
        }
        if (!isMissingValue(weatherRaw.dewPoint)) {
            this.dewPoint = weatherRaw.dewPoint;
        }
        if (weatherRaw.condition != Condition.INVALID) {
            this.condition = weatherRaw.condition;
        }
        if (weatherRaw.windBearing > 0) {
            this.windBearing = weatherRaw.windBearing;
        }
        if (weatherRaw.uvIndex > 0) {
            this.uvIndex = weatherRaw.uvIndex;
        }
        if (!isMissingValue(weatherRaw.windGust)) {
            this.windGust = weatherRaw.windGust;
        }
        // isNight computes sun times on demand, and those need this reading to be valid, not just
        // the source.
        this.condition = this.condition.adjustToTime(isNight(forceMerge));
    }

    /**
     * Needs both a gap under 24 hours and the same DAY_OF_YEAR, so 23:00 and 01:00 the next day, 2
     * hours apart, are not the same day. Each calendar uses its own reading's zone only when both
     * zones are set; otherwise both use the device default.
     */
    public boolean isSameDay(final WeatherRaw wr) {
        this.normalizeTimestamp();
        wr.normalizeTimestamp();

        long diff = wr.timestampMillis - timestampMillis;
        diff = Math.abs(diff);

        if (diff < 24 * 60 * 60 * 1000) {
            final Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestampMillis);

            final Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(wr.timestampMillis);

            if (this.timeZone != null && wr.timeZone != null) {
                cal1.setTimeZone(TimeZone.getTimeZone(this.timeZone));
                cal2.setTimeZone(TimeZone.getTimeZone(wr.timeZone));
            }

            return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * Day and night are judged against the display sunrise and sunset times. forApprox replaces
     * the reading's timestamp with the current wall-clock time.
     */
    public boolean isNight(boolean forApprox) {
        computeSunTimes();
        return !DayTime.isDay(sunsetTimeMillisUi, sunriseTimeMillisUi,
                       forApprox ? System.currentTimeMillis() : timestampMillis);
    }

    public double getPressure() {
        return pressure;
    }

    public double getSnowCover() {
        return snowCover;
    }

    public long getTimestampMillis() {
        normalizeTimestamp();
        return timestampMillis;
    }

    public long getSunriseTimeMillisUi() {
        computeSunTimes();
        return sunriseTimeMillisUi;
    }

    public double getTemp() {
        return temp;
    }

    public void setWindGust(double windGust) {
        this.windGust = windGust;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public Provider getProvider() {
        return provider;
    }

    public double getProbability() {
        return probability;
    }

    public void setWind(double wind) {
        this.wind = wind;
    }

    public double getTempLow() {
        return tempLow;
    }

    /**
     * Requires a condition, zone, positive timestamp, both coordinates and the temperature;
     * mergeFrom, fillMissingFrom and computeSunTimes all give up when this is true.
     */
    public boolean isInvalid() {
        normalizeTimestamp();

        return condition   == Condition.INVALID  ||
               timeZone    == null               ||
               timestampMillis <= 0              ||
               isMissingValue(locLon)            ||
               isMissingValue(locLat)            ||
               isMissingValue(temp);
    }

    public double getIntensity() {
        return intensity;
    }

    public void markUsingStation() {
        usingStation = true;
    }

    public double getClouds() {
        return clouds;
    }

    public void setLocLon(double locLon) {
        this.locLon = locLon;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setTempLow(double tempLow) {
        this.tempLow = tempLow;
    }

    public double getWindGust() {
        return windGust;
    }

    public boolean isUsingStation() {
        return usingStation;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public void setLocLat(double locLat) {
        this.locLat = locLat;
    }

    public long getSunriseTimeMillis() {
        computeSunTimes();
        return sunriseTimeMillis;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    /**
     * Orders readings by timestamp only, so two readings at the same instant compare equal
     * whatever their other values.
     */
    @Override
    public int compareTo(final WeatherRaw other) {
        normalizeTimestamp();
        return Long.compare(timestampMillis, other.timestampMillis);
    }

    public void setApparentTemperature(double apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    public void setStormDistance(final int stormDistance) {
        this.stormDistance = stormDistance;
    }

    /**
     * Accepts seconds or milliseconds; see normalizeMillis.
     */
    public void setTimestampMillis(final long timestampMillis) {
        this.timestampMillis = normalizeMillis(timestampMillis);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Fills only the fields still missing here from the other reading, copying the other's value
     * even if that is a sentinel too. The validity and same-day checks and the final night
     * adjustment match mergeFrom, with disableDateCheck acting as forceMerge.
     */
    public void fillMissingFrom(WeatherRaw other, boolean disableDateCheck) {
        if (other.isInvalid())
            return;
        if (!disableDateCheck && !isSameDay(other)) {
            return;
        }
        if (stormDistance < 0) {
            this.stormDistance = other.stormDistance;
        }
        if (timeZone == null) {
            this.timeZone = other.timeZone;
        }
        if (isMissingValue(locLat)) {
            this.locLat = other.locLat;
        }
        if (isMissingValue(locLon)) {
            this.locLon = other.locLon;
        }
        if (isMissingValue(clouds)) {
            this.clouds = other.clouds;
        }
        if (isMissingValue(pressure)) {
            this.pressure = other.pressure;
        }
        if (isMissingValue(wind)) {
            this.wind = other.wind;
        }
        if (isMissingValue(humidity)) {
            this.humidity = other.humidity;
        }
        if (isMissingValue(intensity)) {
            this.intensity = other.intensity;
        }
        if (isMissingValue(probability)) {
            this.probability = other.probability;
        }
        if (isMissingValue(temp)) {
            this.temp = other.temp;
        }
        if (isMissingValue(tempLow)) {
            this.tempLow = other.tempLow;
        }
        if (isMissingValue(tempHigh)) {
            this.tempHigh = other.tempHigh;
        }
        if (isMissingValue(apparentTemperature)) {
            this.apparentTemperature = other.apparentTemperature;
        }
        if (isMissingValue(dewPoint)) {
            this.dewPoint = other.dewPoint;
        }
        if (condition == Condition.INVALID) {
            this.condition = other.condition;
        }
        if (windBearing < 0) {
            this.windBearing = other.windBearing;
        }
        if (uvIndex < 0) {
            this.uvIndex = other.uvIndex;
        }
        if (isMissingValue(windGust)) {
            this.windGust = other.windGust;
        }
        this.condition = this.condition.adjustToTime(isNight(disableDateCheck));
    }

    public void setDewPoint(double dew) {
        this.dewPoint = dew;
    }

    public void setWindBearing(int windBearing) {
        this.windBearing = windBearing;
    }

    public double getLocLon() {
        return locLon;
    }

    public double getLocLat() {
        return locLat;
    }

    /**
     * True when hasMissingWeather is true or any of the remaining forecast fields holds its
     * sentinel; snow cover and storm distance are not checked.
     */
    public boolean isIncomplete() {
        return hasMissingWeather() ||
            isMissingValue(pressure)             ||
            isMissingValue(humidity)             ||
            isMissingValue(probability)          ||
            isMissingValue(wind)                 ||
            isMissingValue(wind)                 ||
            isMissingValue(tempLow)              ||
            isMissingValue(tempHigh)             ||
            isMissingValue(windGust)             ||
            isMissingValue(apparentTemperature)  ||
            isMissingValue(dewPoint)             ||
            windBearing < 0                      ||
            uvIndex < 0;
    }

    public long getSunsetTimeMillisUi() {
        computeSunTimes();
        return sunsetTimeMillisUi;
    }

    /**
     * Unlike isInvalid, this does not look at the condition, but it also requires humidity, dew
     * point, pressure, intensity, wind, gust, bearing and UV index.
     */
    public boolean lacksEssentialData() {
        normalizeTimestamp();

        return timeZone  == null    ||
               timestampMillis <= 0          ||
               isMissingValue(locLon)        ||
               isMissingValue(locLat)        ||
               isMissingValue(humidity)      ||
               isMissingValue(dewPoint)      ||
               isMissingValue(temp)          ||
               isMissingValue(pressure)      ||
               isMissingValue(intensity)     ||
               isMissingValue(wind)         ||
               isMissingValue(windGust)      ||
               windBearing < 0               ||
               uvIndex < 0;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public int getStormDistance() {
        return stormDistance;
    }

    public void setSnowCover(double snowCover) {
        this.snowCover = snowCover;
    }

    public void setTempHigh(double tempHigh) {
        this.tempHigh = tempHigh;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getTempHigh() {
        return tempHigh;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    public double getWind() {
        return wind;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    /**
     * Includes every isInvalid case, so an invalid reading always counts as missing weather.
     */
    public boolean hasMissingWeather() {
        return isInvalid() ||
                isMissingValue(clouds) ||
                isMissingValue(wind) ||
                isMissingValue(intensity);
    }

    /**
     * Returns 0 when the reading is invalid, because computeSunTimes then returns without filling
     * anything.
     */
    public long getSunsetTimeMillis() {
        computeSunTimes();
        return sunsetTimeMillis;
    }
}
