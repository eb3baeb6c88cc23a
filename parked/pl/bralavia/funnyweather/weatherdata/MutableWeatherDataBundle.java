/*
 * Holds a changeable weather data bundle in public fields: a current raw, daily and hourly raw
 * lists, a provider set, a timestamp and a query. It can be built empty, from a Parcel, from
 * another MutableWeatherDataBundle or from a JSON reader, or filled by readSerialData, which reads
 * fields in the order writeSerialData writes them. merge folds another bundle in, rebuilding each
 * list as time slots produced by TimeType, while updateCurrentExtremes recomputes extremes on the
 * current raw from the first daily raw and leading hourly raws. firstOrLastValid and selectByTime
 * are static helpers over raw lists.
 */
package pl.bralavia.funnyweather.weatherdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bralavia.funnyweather.ag.AppUtils;
import pl.bralavia.funnyweather.ag.Copyable;
import pl.bralavia.funnyweather.ag.ParcelUtils;
import pl.bralavia.funnyweather.ag.TemperatureAccessors;
import pl.bralavia.funnyweather.ag.ValueExtractor;
import pl.bralavia.funnyweather.bg.RawCopyFunctions;
import pl.bralavia.funnyweather.cf.WeatherRawCopier;
import pl.bralavia.funnyweather.cg.BundleHelper;
import pl.bralavia.funnyweather.jf.BundleDecoder;
import pl.bralavia.funnyweather.jf.HourlySorter;
import pl.bralavia.funnyweather.jg.SerialInput;
import pl.bralavia.funnyweather.jg.SerialObject;
import pl.bralavia.funnyweather.jg.SerialRef;
import pl.bralavia.funnyweather.mf.Aggregations;
import pl.bralavia.funnyweather.sf.JsonSerialReader;
import pl.bralavia.funnyweather.sf.SerialJson;
import pl.bralavia.funnyweather.sf.SerialSerializable;
import pl.bralavia.funnyweather.sf.SerialWriter;
import pl.bralavia.funnyweather.vf.ForecastSpan;
import pl.bralavia.funnyweather.weatherproviders.Provider;
import pl.bralavia.funnyweather.weatherproviders.Query;
import pl.bralavia.lserial.CompatibilityException;
import pl.bralavia.lserial.MalformedSerializedDataException;

public class MutableWeatherDataBundle
        implements SerialObject, SerialSerializable, WeatherDataBundle {

    public static final Parcelable.Creator<MutableWeatherDataBundle> CREATOR
            = new Parcelable.Creator<MutableWeatherDataBundle>() {
        @Override public MutableWeatherDataBundle createFromParcel(Parcel source)
        { return new MutableWeatherDataBundle(source); }
        @Override public MutableWeatherDataBundle[] newArray(int size)
        {return new MutableWeatherDataBundle[size]; }
    };

    @Override public boolean equals(Object obj) { return isCompatible(obj); }
    @Override public int hashCode() { return getRawCount(); }
    @Override public String toString() { return getSourceName(); }

    @Override public Copyable copy() {
        return new MutableWeatherDataBundle(this);
    }

    public Query query;
    /**
     * Maps a daily raw to a count of hourly entries; updateCurrentExtremes looks up the second
     * daily raw here, and a missing key means no hourly entries are used.
     */
    public final Map<MutableWeatherRaw, Integer> indexByRaw = new HashMap<>(32);
    public final EnumSet<Provider> providers;
    public List<MutableWeatherRaw> hourly, daily;

    public MutableWeatherRaw current;
    public long time;

    /**
     * Starts with empty resizable lists and a new Query, so merge and mergeLists can add to the
     * lists directly; current stays null.
     */
    public MutableWeatherDataBundle() {
        providers = EnumSet.noneOf(Provider.class);
        hourly = new ArrayList<>(0);
        daily = new ArrayList<>(0);
        query = new Query();
    }

    @SuppressWarnings("unchecked")
    public MutableWeatherDataBundle(Parcel p) {
        providers = EnumSet.noneOf(Provider.class);
        current =
                (MutableWeatherRaw) p.readParcelable(MutableWeatherRaw.class.getClassLoader());
        List<MutableWeatherRaw> l0 =
                p.createTypedArrayList(MutableWeatherRaw.CREATOR);
        daily = l0 == null ? new ArrayList<>() : l0;
        List<MutableWeatherRaw> l1 =
                p.createTypedArrayList(MutableWeatherRaw.CREATOR);
        hourly = l1 == null ? new ArrayList<>() : l1;
        // Providers are filled into the final set in place, in the read order the parcel was
        // written with.
        ParcelUtils.readEnumSet(providers, p);
        time = p.readLong();
        Query q = p.readParcelable(Query.class.getClassLoader());
        // A null query from the parcel is replaced by a new Query, so this path never leaves query
        // null.
        query = q == null ? new Query() : q;
    }

    public MutableWeatherDataBundle(WeatherDataBundle<? extends WeatherRaw> copy) {
        // The argument must be a MutableWeatherDataBundle; any other WeatherDataBundle fails this
        // cast with ClassCastException. Fields are then read directly rather than through the
        // getters.
        MutableWeatherDataBundle source = (MutableWeatherDataBundle) copy;
        Set<Provider> p = source.providers;
        providers = p.isEmpty()
                ? EnumSet.noneOf(Provider.class)
                : EnumSet.copyOf(p);
        time = source.time;
        query = Query.copyOf(source.query);
        current = MutableWeatherRaw.copyOf(source.current);
        daily = AppUtils.copyList(source.daily, RawCopyFunctions.copy);
        hourly = AppUtils.copyList(source.hourly, WeatherRawCopier.copyAlt);
    }

    @Override
    public int describeContents() { return BundleHelper.describe(this); }


    @Override public String getSerialName() { return "WeatherDataBundle"; }
    @Override public long getSerialVersion() { return 1L; }

    @Override public JSONObject serializeToJsonObject() {
        return SerialJson.toJsonObject(this);
    }

    @Override public String toLson() {
        return SerialJson.toLsonString(this);
    }

    @Override public void writeToParcel(Parcel parcel, int flags) { BundleHelper.writeToParcel(this, parcel, flags); }

    @Override public String getSourceName() { return BundleHelper.toStringOf(this); }
    @Override public boolean isCompatible(Object other) { return BundleHelper.equalsOf(this, other); }
    @Override public int getRawCount() { return BundleHelper.hashCodeOf(this); }

    @Override public Set<Provider> getProviders() { return providers; }

    @Override public WeatherRaw getLatestRaw() {
        return current;
    }

    /**
     * Returns the stored query itself, so changes made by the caller affect this bundle, unlike
     * the immutable bundle, which returns Query.copyOf.
     */
    @Override public Query getQuery() { return query; }

    @Override
    public void writeSerialData(SerialWriter out) {
        out.writeObject("current", current);
        // Writes in the order current, daily, hourly, providers, time, query, with lists as
        // arrays; readSerialData depends on this order.
        out.writeObjectArray("daily", daily.toArray(new MutableWeatherRaw[0]));
        out.writeObjectArray("hourly", hourly.toArray(new MutableWeatherRaw[0]));
        out.writeEnumSet("providers", providers);
        // The time is boxed and put straight into the writer's json object under "time" rather
        // than through a write method.
        Long timeValue = time;
        SerialWriter.put(out.json, "time", timeValue);
        out.writeObject("query", query);
    }

    /**
     * Adds the other bundle's providers to this set. It merges the current raws when both exist,
     * and takes the other's current object itself when this one has none. Both lists are then
     * rebuilt by mergeLists with no length cap.
     */
    public void merge(MutableWeatherDataBundle other) {
        this.providers.addAll(other.providers);
        if (this.current != null && other.current != null) this.current.merge(other.current, true);
        else if (this.current == null && other.current != null) this.current = other.current;
        mergeLists(this.daily, other.daily, -1, TimeType.DAILY);
        mergeLists(this.hourly, other.hourly, -1, TimeType.HOURLY);
    }

    public static void mergeLists(List<MutableWeatherRaw> mutableLs,
                                  List<MutableWeatherRaw> fromLs,
                                  int maxLen, TimeType timeType) {
        // When the target is empty it takes the source elements themselves and skips slot
        // generation.
        if (mutableLs.isEmpty()) { mutableLs.addAll(fromLs); return;}
        TimeMatcher matcher = timeType.getTimeMatcher();
        // A negative maxLen means the longer of the two lists; for example, sizes 3 and 5 give 5
        // slots.
        if (maxLen < 0) maxLen = Math.max(mutableLs.size(), fromLs.size());
        final List<MutableWeatherRaw> newLs = new ArrayList<>(maxLen);
        GregorianCalendar date = new GregorianCalendar();
        for (int i = 0; i < maxLen; i++) {
            MutableWeatherRaw newMutable = new MutableWeatherRaw();
            newMutable.timeType = timeType;
            // Slot i gets the time TimeType derives from i and the shared calendar. A slot is kept
            // only if some raw in either list matches it, so slots with no data drop out and the
            // result can be shorter than maxLen.
            final long accTime = timeType.generateTime(i, date);
            newMutable.setTime(accTime);
            boolean added = false;
            // Only the first match from each list is merged into the slot; later matches in the
            // same list are ignored.
            for (MutableWeatherRaw otherRaw : mutableLs) {
                if (matcher.matches(otherRaw, accTime, otherRaw.source, date)) {
                    added = true;
                    // The second merge argument is true only for TimeType.CURRENT, which merge
                    // itself never passes.
                    newMutable.merge(otherRaw, timeType == TimeType.CURRENT);
                    break;
                }
            }
            for (MutableWeatherRaw otherRaw : fromLs) {
                // This match uses the slot raw's source, not the candidate's own source as the
                // loop above does.
                if (matcher.matches(otherRaw, accTime, newMutable.source, date)) {
                    added = true;
                    newMutable.merge(otherRaw, timeType == TimeType.CURRENT);
                    break;
                }
            }
            if (added) newLs.add(newMutable);
        }
        // Clearing and refilling the target in place keeps the caller's list object, so a bundle
        // field holding it sees the result without reassignment.
        mutableLs.clear();
        mutableLs.addAll(newLs);
    }

    /**
     * Returns without change when there is no daily data or the first daily raw is not valid at
     * the bundle time. With no current raw, the first daily raw itself becomes current.
     */
    public final void updateCurrentExtremes() {
        if (daily.isEmpty()) return;
        MutableWeatherRaw currentData = daily.get(0);
        if (!BundleHelper.isValidAt(currentData, time, currentData.source, new GregorianCalendar()))
            return;
        if (current == null) { current = currentData; return; }
        List<MutableWeatherRaw> nearContent = new ArrayList<>();
        nearContent.add(this.current);
        nearContent.add(currentData);
        List<MutableWeatherRaw> additionalContent = null;
        Integer hoursCount = null;
        // The count of leading hourly entries comes from indexByRaw keyed by the second daily raw;
        // with one daily raw or no entry, only current and the first daily raw are used.
        if (daily.size() > 1)
            hoursCount = indexByRaw.get(daily.get(1));
        if (hoursCount != null)
            additionalContent = hourly.subList(0, Math.min(hourly.size(), hoursCount));
        List<MutableWeatherRaw> extremesList = new ArrayList<>(nearContent);
        if (additionalContent != null) {
            // At most ForecastSpan.PRECIP_PROBAB_HOURS of those hourly entries go into the
            // extremes list. For example, a count of 24, 10 hourly entries and a span of 6 give
            // current, the first daily raw and 6 hourly raws, 8 in all.
            extremesList.addAll(additionalContent.subList(0, Math.min(
                    additionalContent.size(), ForecastSpan.PRECIP_PROBAB_HOURS.getValue())));
            nearContent.addAll(additionalContent);
        }
        // maxTemp and maxPrecipProb take the largest valid value over the list, and
        // aggregatedValue takes the smallest.
        current.maxTemp = firstOrLastValid(true, TemperatureAccessors.MAX_TEMP, extremesList);
        current.maxPrecipProb = firstOrLastValid(true, HourlySorter.PRECIP_PROB, extremesList);
        current.aggregatedValue = firstOrLastValid(false, Aggregations.AGGREGATE, extremesList);
    }

    /**
     * Extracts one value per raw, sorts them ascending and returns the largest valid value when
     * last is true, else the smallest; an empty list or no valid value gives NaN. For example, if
     * isInvalid flags 9, the values 5, 2, 9 sort to 2, 5, 9, so last gives 5 and first gives 2.
     */
    public static double firstOrLastValid(boolean last,
                                          ValueExtractor<MutableWeatherRaw> extractor,
                                          List<MutableWeatherRaw> data) {
        double[] values = new double[data.size()];
        for (int i = 0; i < data.size(); i++) values[i] = extractor.apply(data.get(i));
        int length = values.length;
        if (length == 0) return Double.NaN;
        // Sorting is what turns a scan from either end into a maximum or minimum; Arrays.sort
        // places NaN after all numbers.
        Arrays.sort(values);
        if (last) {
            for (int i = length - 1; i >= 0; i--) {
                double el = values[i];
                if (!WeatherRaw.Validity.isInvalid(el)) {
                    return el;
                }
            }
        } else {
            for (double el : values)
                if (!WeatherRaw.Validity.isInvalid(el)) return el;
        }
        return Double.NaN;
    }

    @SuppressWarnings("unchecked")
    public static <T extends MutableWeatherRaw> List<T> selectByTime(List<T> data, int limit,
                                                                     TimeMatcher matcher) {
        if (data == null) return new ArrayList<>(0);
        Collections.sort(data);
        if (limit == 0) return new ArrayList<>(0);
        int inLength = data.size();
        if (limit < 0) limit = inLength;
        List<MutableWeatherRaw> params = new ArrayList<>(limit);
        if (inLength == 0) return (List<T>) params;
        final long currentTime = System.currentTimeMillis();
        final GregorianCalendar calendar = new GregorianCalendar();
        outer:
        for (int i = 0; i < inLength; i++) {
            MutableWeatherRaw el = data.get(i);
            if (el == null || el.isInvalid()) continue;
            // Until the first raw is kept, each raw must match the current time, and raws before
            // that are skipped.
            if (params.isEmpty() && !matcher.matches(el, currentTime, null, calendar)) continue;
            if (!params.isEmpty()) {
                MutableWeatherRaw last = params.get(params.size() - 1);
                // normalizeTime changes the element itself before its time is compared with the
                // last kept raw; a raw in the same slot as the last kept one is dropped.
                el.normalizeTime();
                if (matcher.matches(last, el.time, el.source, calendar)) continue;
            }
            if (params.size() < limit) {
                params.add(el);
            } else {
                // Stops at the first acceptable raw beyond the limit.
                break outer;
            }
        }
        return (List<T>) params;
    }

    @Override
    public List<MutableWeatherRaw> getAllRaws() {
        return daily;
    }

    @Override
    public List<MutableWeatherRaw> getRaws() {
        return hourly;
    }

    @Override public long getTimestamp() { return time; }

    /**
     * Reads in the order writeSerialData writes: current, daily, hourly, providers, time, query.
     * Each list is preceded by a count. A count of 0 gives an empty ArrayList; otherwise the list
     * is an ArrayList copied from the read array.
     */
    @Override public void readSerialData(SerialInput inSource) throws MalformedSerializedDataException {
        // Current data
        int propLen = 0;
        current = inSource.readObject(new MutableWeatherRaw());
        // DAILY
        propLen = (int) inSource.readCount();
        if (propLen > 0) {
            int arrayLength = inSource.readArrayLength();
            MutableWeatherRaw[] raws;
            // An array length of -1 marks a null array, and any other negative length is rejected
            // with CompatibilityException.
            if (arrayLength == -1) {
                raws = null;
            } else {
                if (arrayLength < 0) {
                    throw new CompatibilityException("Invalid array length");
                }
                raws = new MutableWeatherRaw[arrayLength];
                for (int i = 0; i < arrayLength; i++) {
                    raws[i] = inSource.readObject(new MutableWeatherRaw());
                }
            }
            daily = new ArrayList<>(Arrays.asList(raws));
        } else {
            daily = new ArrayList<>(0);
        }
        // HOURLY
        propLen = (int) inSource.readCount();
        if (propLen > 0) {
            int arrayLength = inSource.readArrayLength();
            MutableWeatherRaw[] raws;
            if (arrayLength == -1) {
                raws = null;
            } else {
                if (arrayLength < 0) {
                    throw new CompatibilityException("Invalid array length");
                }
                raws = new MutableWeatherRaw[arrayLength];
                for (int i = 0; i < arrayLength; i++) {
                    raws[i] = inSource.readObject(new MutableWeatherRaw());
                }
            }
            hourly = new ArrayList<>(Arrays.asList(raws));
        } else {
            hourly = new ArrayList<>(0);
        }
        // Supplied providers
        Class<?> arrayComponentType = null;
        try {
            // Peeks at the next character without advancing position to learn the next array's
            // element type; running past the end of the data leaves the type unknown.
            char arrayChar = inSource.data.charAt(inSource.position);
            switch (arrayChar)
            { case 'D': arrayComponentType = double.class; break;
              case 'L': arrayComponentType = long.class; break;
              case 'Z': arrayComponentType = boolean.class; break;
              case 'S': arrayComponentType = String.class; break;
              default: break;
            }
        } catch (StringIndexOutOfBoundsException e) {
            arrayComponentType = null;
        }
        // Providers are read only when the next array holds longs; otherwise this section is
        // skipped. Read providers are added to the existing set, not replacing it.
        if (arrayComponentType == long.class) {
            Collection<Provider> objectsField = providers;
            propLen = inSource.readArrayLength();
            if (propLen > 0) {
                for (int i = 0; i < propLen; i++) {
                    SerialRef<Provider> m1 = inSource
                            .readObject(new SerialRef<Provider>((Class) Provider.class));
                    objectsField.add(m1 == null ? null : m1.value);
                }
            }
        }
        // Get generation time
        try {
            time = inSource.readLong();
        } catch (CompatibilityException e) {
            // Data whose time cannot be read falls back to the current clock time.
            time = System.currentTimeMillis();
        }
        // Get query
        try {
            query = inSource.readObject(new Query());
        } catch (CompatibilityException ignored) {
            // A query that cannot be read is replaced by Query.of(true, true).
            query = Query.of(true, true);
        }
    }

    public MutableWeatherDataBundle(JsonSerialReader r) throws JSONException {
        EnumSet<Provider> es = r.readTyped("providers", Provider.class, BundleDecoder.DEFAULT_PROVIDERS);
        // A null providers result falls back to the set supplied by
        // BundleDecoder.DEFAULT_PROVIDERS.
        providers = es == null ? BundleDecoder.DEFAULT_PROVIDERS.get() : es;
        // getLong throws JSONException when "time" is missing or not a number, so the constructor
        // fails instead of defaulting.
        time = r.json.getLong("time");
        Query ys = r.readObject("query", HourlySorter.QUERY);
        // A null query becomes a new Query, while current is taken as returned, with no default.
        query = ys == null ? new Query() : ys;
        current = r.readObject("current", Aggregations.CURRENT);
        JSONArray dailyArray = JsonSerialReader.toJsonArray("daily", r.json.opt("daily"));
        MutableWeatherRaw[] dailyRaws = null;
        // When toJsonArray gives null for an absent entry, the raw array stays null and the list
        // ends up empty.
        if (dailyArray != null) {
            int length = dailyArray.length();
            dailyRaws = new MutableWeatherRaw[length];
            for (int i = 0; i < length; i++) {
                // Each element is decoded with TemperatureAccessors.DAILY and cast to
                // MutableWeatherRaw; hourly elements below use Aggregations.HOURLY.
                dailyRaws[i] = (MutableWeatherRaw) JsonSerialReader.decodeElement(
                        null, TemperatureAccessors.DAILY, dailyArray.get(i));
            }
        }
        // Wrapping in a new ArrayList makes the list resizable, which merge and mergeLists need.
        daily = new ArrayList<>(dailyRaws != null
                ? Arrays.asList(dailyRaws) : Collections.<MutableWeatherRaw>emptyList());
        JSONArray hourlyArray = JsonSerialReader.toJsonArray("hourly", r.json.opt("hourly"));
        MutableWeatherRaw[] hourlyRaws = null;
        if (hourlyArray != null) {
            int length = hourlyArray.length();
            hourlyRaws = new MutableWeatherRaw[length];
            for (int i = 0; i < length; i++) {
                hourlyRaws[i] = (MutableWeatherRaw) JsonSerialReader.decodeElement(
                        null, Aggregations.HOURLY, hourlyArray.get(i));
            }
        }
        hourly = new ArrayList<>(hourlyRaws != null
                ? Arrays.asList(hourlyRaws) : Collections.<MutableWeatherRaw>emptyList());
    }
}
