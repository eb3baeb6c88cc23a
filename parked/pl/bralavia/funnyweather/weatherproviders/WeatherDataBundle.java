/*
 * Holds one weather snapshot made of current conditions, day forecasts and hour forecasts, plus
 * the set of providers that contributed and timestamps. It also stores a query describing what the
 * snapshot covers. Freshness pruning runs on every list setter and getter, on both write paths and
 * after both read paths. Pruning drops stale entries and caps list lengths, so callers see bounded
 * lists that are never null once pruned. Bundles can be combined with mergeFrom, deep-copied,
 * written to an Android Parcel and written to the lserial format. planRefresh compares stored data
 * against what a source offers and builds the query for the next fetch.
 */
package pl.bralavia.funnyweather.weatherproviders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import pl.bralavia.funnyweather.llog.utils.TimeFormatter;
import pl.bralavia.funnyweather.utils.ListUtils;
import pl.bralavia.funnyweather.utils.ParcelEnumSets;
import pl.bralavia.lserial.CompatibilityException;
import pl.bralavia.lserial.MalformedSerializedDataException;
import pl.bralavia.lserial.SerialEntity;
import pl.bralavia.lserial.SerialReader;
import pl.bralavia.lserial.SerialWriter;
import pl.bralavia.lserial.Serializer;

public final class WeatherDataBundle implements SerialEntity, Parcelable {

    public final EnumSet<Provider> providers;
    public long timestamp;
    /**
     * Copied by the copy constructor but written by neither the parcel nor the serial path, so it
     * restarts at zero after a round trip.
     */
    public transient int errorCount;
    long forecastsTimestamp;

    private WeatherRaw currentWeather;
    private List<WeatherRaw> weatherDays;
    private List<WeatherRaw> weatherHours;
    private Query query;

    public WeatherDataBundle() {
        providers = EnumSet.noneOf(Provider.class);
    }

    public interface RawFreshnessCheck {
        boolean isFresh(WeatherRaw raw, long currentTimeMillis);
    }

    /**
     * Returns up to keepCount fresh, non-null entries in list order; keepCount 0 gives an empty
     * list and a negative keepCount means no cap. If no entry is fresh, it falls back to
     * ListUtils.take on the unfiltered list instead of returning nothing. For example, with
     * keepCount 2 and five entries where only the 2nd and 4th are fresh, the result is those two.
     */
    static <T extends WeatherRaw> List<T> takeFresh(List<T> list, int keepCount, RawFreshnessCheck freshnessCheck) {
        if (keepCount == 0) {
            return new ArrayList<>(0);
        }
        if (keepCount < 0) {
            keepCount = list.size();
        }
        int freshCount = 0;
        final List<T> out = new ArrayList<>(keepCount);
        long currentTimeMillis = System.currentTimeMillis();
        for (T raw : list) {
            if (raw == null || !freshnessCheck.isFresh(raw, currentTimeMillis)) {
                continue;
            }
            // The cap is checked only after the freshness test, so stale entries are skipped
            // without counting toward keepCount.
            if (freshCount >= keepCount) {
                break;
            }
            out.add(raw);
            freshCount++;
        }
        if (freshCount == 0) {
            return ListUtils.take(list, keepCount);
        }
        return out;
    }

    /**
     * Fresh means at most one hour old, inclusive: an entry stamped exactly 60 minutes ago passes
     * and one stamped 61 minutes ago fails. A timestamp in the future gives a negative difference
     * and counts as fresh.
     */
    public static boolean isCurrentFresh(WeatherRaw raw, long currentTimeMillis) {
        return raw != null
                && currentTimeMillis - raw.getTimestampMillis() <= HOUR_IN_MILLIS;
    }

    /**
     * Syncs the query with the data actually held. An existing query object is mutated in place,
     * so a query passed to setQuery is changed by the next getQuery.
     */
    private void updateQuery() {
        if (this.query == null) {
            this.query = new Query(
                    currentWeather != null,
                    weatherHours == null? 0 : weatherHours.size(),
                    weatherDays == null? 0 : weatherDays.size()
            );
        } else {
            query.setCurrent(currentWeather != null);
            query.setHours(weatherHours == null? 0 : weatherHours.size());
            query.setDays(weatherDays == null? 0 : weatherDays.size());
        }
    }

    /**
     * A null list becomes a new empty list, which is why the lists are non-null after pruneStale.
     */
    private static <T extends WeatherRaw> List<T> takeFreshSafe(List<T> list, int keepCount, RawFreshnessCheck freshnessCheck) {
        if (list == null) {
            return new ArrayList<>(0);
        }
        return takeFresh(list, keepCount, freshnessCheck);
    }

    /**
     * Merges from into to in place. If to is empty, everything in from is appended unsorted and
     * unfiltered. Otherwise each entry of from is merged into the first matching entry of to.
     * Entries that match nothing are added, and the combined list is then sorted and passed
     * through takeFresh. If every entry matched, no sorting or trimming happens. The to list must
     * support add and clear.
     */
    public static void mergeRaws(List<WeatherRaw> to, List<WeatherRaw> from, int keepCount, RawFreshnessCheck freshnessCheck) {
        if (to.isEmpty()) {
            to.addAll(from);
            return;
        }
        // A HashSet collapses unmatched duplicates by WeatherRaw equality, but it loses their
        // order; the sort below restores an order.
        Set<WeatherRaw> toMerge = new HashSet<>(8);
        final int size = to.size();
        for (WeatherRaw rawFrom : from) {
            boolean merged = false;
            for (int i1 = 0; i1 < size; i1++) {
                WeatherRaw rawTo = to.get(i1);
                if (rawTo.matches(rawFrom)) {
                    rawTo.merge(rawFrom, false);
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                toMerge.add(rawFrom);
            }
        }
        if (!toMerge.isEmpty()) {
            to.addAll(toMerge);
            Collections.sort(to);
            // The result is copied before to is cleared so it no longer depends on the contents of
            // to.
            List<WeatherRaw> fresh = new ArrayList<>(takeFresh(to, keepCount, freshnessCheck));
            to.clear();
            to.addAll(fresh);
        }
    }

    /**
     * Deep copy: the provider set is cloned and every raw is copied, so merging into the copy
     * leaves the source's raws untouched.
     */
    public WeatherDataBundle(WeatherDataBundle other) {
        providers = other.providers.clone();
        timestamp = other.timestamp;
        query = Query.copyOf(other.query);
        errorCount = other.errorCount;
        forecastsTimestamp = other.forecastsTimestamp;

        currentWeather = WeatherRaw.copyOf(other.currentWeather);
        weatherDays = ListUtils.map(other.weatherDays, WeatherRaw::copyOf);
        weatherHours = ListUtils.map(other.weatherHours, WeatherRaw::copyOf);
    }

    static final long HOUR_IN_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final long DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);

    static {
        Calendar.getInstance();
        Calendar.getInstance();
    }


    /**
     * One-day window, inclusive, with the same arithmetic as isCurrentFresh.
     */
    public synchronized static boolean isForecastFresh(WeatherRaw raw, long currentTimeMillis) {
        return raw != null && currentTimeMillis - raw.getTimestampMillis() <= DAY_IN_MILLIS;
    }

    private WeatherDataBundle(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them. A parcel with no
        // current weather leaves it null.
        currentWeather = in.readParcelable(WeatherRaw.class.getClassLoader());
        weatherDays = in.createTypedArrayList(WeatherRaw.CREATOR);
        weatherHours = in.createTypedArrayList(WeatherRaw.CREATOR);
        providers = EnumSet.noneOf(Provider.class);
        ParcelEnumSets.read(providers, in);
        timestamp = in.readLong();
        query = in.readParcelable(Query.class.getClassLoader());
        forecastsTimestamp = in.readLong();

        // Lists read from the parcel are trimmed and capped the same way as on every other path.
        pruneStale();
    }

    /**
     * Reads fields in the order writeSerialData writes them. A negative array size restores null
     * and zero restores an empty list. Non-empty arrays become fixed-size Arrays.asList lists,
     * which pruneStale then replaces with new lists.
     */
    @Override public void readSerialData(final SerialReader reader) throws MalformedSerializedDataException {
        currentWeather = reader.readEntity(new WeatherRaw());
        int weatherDaysCount = reader.readArraySize();
        if (weatherDaysCount < 0) {
            weatherDays = null;
        } else if (weatherDaysCount == 0) {
            weatherDays = new ArrayList<>(0);
        } else {
            WeatherRaw[] entities = reader.readEntityArray(WeatherRaw::new,
                            size -> new WeatherRaw[size]
                    );
            weatherDays = Arrays.asList(entities);
        }
        int weatherHoursCount = reader.readArraySize();
        if (weatherHoursCount < 0) {
            weatherHours = null;
        } else if (weatherHoursCount == 0) {
            weatherHours = new ArrayList<>(0);
        } else {
            WeatherRaw[] entities = reader.readEntityArray(WeatherRaw::new,
                            size -> new WeatherRaw[size]
                    );
            weatherHours = Arrays.asList(entities);
        }

        // Providers are read into the existing set only when the next value is typed long.
        // Otherwise the set stays empty and reading continues with the timestamp.
        if (reader.peekNextType() == long.class) {
            reader.readEnumSet(
                    Provider.class,
                    providers
            );
        }
        // Each trailing field that fails with CompatibilityException gets a default instead of
        // aborting the read. Timestamps default to the current time, and the query defaults to
        // Query.of(true, true).
        try {
            timestamp = reader.readLong();
        } catch (CompatibilityException e) {
            timestamp = System.currentTimeMillis();
        }
        try {
            query = Query.readFrom(reader);
        } catch (CompatibilityException e) {
            query = Query.of(true, true);
        }
        try {
            forecastsTimestamp = reader.readLong();
        } catch (CompatibilityException e) {
            forecastsTimestamp = System.currentTimeMillis();
        }
        pruneStale();
    }

    @Override
    public String serialize() {
        return Serializer.serialize(this);
    }


    @Override
    public String toString() {
        return "WeatherDataBundle{" +
                "providers=" + providers +
                ", timestamp=" + TimeFormatter.format(timestamp) +
                ", errorCount=" + errorCount +
                ", forecastsTimestamp=" + TimeFormatter.format(forecastsTimestamp) +
                ", query=" + query +
                ", weatherCurrent=" + currentWeather +
                ", weatherDays=" + weatherDays +
                ", weatherHours=" + weatherHours +
                '}';
    }

    @Override
    public String getSerialName() {
        return "WeatherDataBundle";
    }

    @Override
    public long getSerialVersion() {
        return 1;
    }

    @Override
    public void writeSerialData(SerialWriter serialWriter) {
        // Pruning first means both lists are non-null and already trimmed when written. The write
        // order must stay in step with readSerialData.
        pruneStale();
        serialWriter.write(currentWeather);
        if (weatherDays != null) {
            serialWriter.write((SerialEntity[]) weatherDays.toArray(new WeatherRaw[0]));
        } else {
            serialWriter.write((SerialEntity[]) null);
        }
        if (weatherHours != null) {
            serialWriter.write((SerialEntity[]) weatherHours.toArray(new WeatherRaw[0]));
        } else {
            serialWriter.write((SerialEntity[]) null);
        }
        serialWriter.write(providers);
        serialWriter.write(timestamp);
        serialWriter.write(query);
        serialWriter.write(forecastsTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pruning runs before writing, and the write order must match the Parcel constructor field
        // by field.
        pruneStale();
        dest.writeParcelable(currentWeather, flags);
        dest.writeTypedList(weatherDays);
        dest.writeTypedList(weatherHours);
        ParcelEnumSets.write(providers, dest);
        dest.writeLong(timestamp);
        dest.writeParcelable(query, flags);
        dest.writeLong(forecastsTimestamp);

    }

    public static final Creator<WeatherDataBundle> CREATOR = new Creator<WeatherDataBundle>() {
        @Override
        public WeatherDataBundle createFromParcel(Parcel in) {
            return new WeatherDataBundle(in);
        }

        @Override
        public WeatherDataBundle[] newArray(int size) {
            return new WeatherDataBundle[size];
        }
    };

    public WeatherRaw getCurrentWeather() {
        return currentWeather;
    }

    public void setWeatherHours(List<WeatherRaw> raws) {
        weatherHours = raws;
        pruneStale();
    }


    /**
     * The returned query always reflects the current presence and counts, overwriting whatever
     * setQuery stored.
     */
    public Query getQuery() {
        updateQuery();
        return query;
    }

    public static class PlanResult {
        private final Query query;
        private final boolean needsRefresh;

        public PlanResult(Query query, boolean needsRefresh) {
            this.query = query;
            this.needsRefresh = needsRefresh;
        }

        public boolean needsRefresh() {
            return needsRefresh;
        }

        public Query getQuery() {
            return query;
        }
    }

    /**
     * Builds a query for the parts worth fetching and returns null when nothing is needed, so
     * callers must handle null. Only parts the availableQuery supports are considered.
     * needsRefresh is set only for real gaps: missing or incomplete current weather, fewer than 7
     * days, or, when not aggressive, a day with missing weather. Asking for more hours or extra
     * days does not set it. The lists are read without pruning first.
     */
    public PlanResult planRefresh(boolean aggressive, boolean wantForecasts, Query availableQuery) {
        // Extended day forecasts are only requested when both flags are set
        boolean extendDays = wantForecasts && aggressive;
        boolean hasIncomplete = false;
        Query query = new Query();

        if (availableQuery.includesCurrent()) {
            if (currentWeather == null || currentWeather.hasMissingWeather()) {
                hasIncomplete = true;
                query.setCurrent(true);
            }
        }
        if (availableQuery.includesForecasts()) {
            // Days are requested below 7 entries. When both flags are set and AERIS has not
            // contributed, they are also requested below 14. For example, 10 stored days with both
            // flags set and no AERIS request days but leave hasIncomplete false.
            if (weatherDays == null
                    || weatherDays.size() < 7
                    || (extendDays
                        && !providers.contains(Provider.AERIS)
                        && weatherDays.size() < 14
            )) {
                    query.setDays(Query.defaultDays());

                    if (weatherDays == null
                     || weatherDays.size() < 7) {
                        hasIncomplete = true;
                    }
            }

        }
        if (availableQuery.includesForecasts() && (weatherHours == null || weatherHours.size() < 12)) {
            query.setHours(Query.defaultHours());
        }

        // In aggressive mode any incomplete hour or day re-requests its list without marking the
        // plan incomplete. Otherwise only days with missing weather are checked, and they do mark
        // it.
        if (aggressive) {
            if (weatherHours != null && availableQuery.includesForecasts()) {
                for (WeatherRaw hour : weatherHours) {
                    if (hour.isIncomplete()) {
                        query.setHours(Query.defaultHours());
                    }
                }
            }
            if (weatherDays != null && availableQuery.includesForecasts()) {
                for (WeatherRaw weatherDay : weatherDays) {
                    if (weatherDay.isIncomplete()) {
                        query.setDays(Query.defaultDays());
                    }
                }
            }
        } else {
            if (weatherDays != null && availableQuery.includesForecasts()) {
                for (WeatherRaw weatherDay : weatherDays) {
                    if (weatherDay.hasMissingWeather()) {
                        hasIncomplete = true;
                        query.setDays(Query.defaultDays());
                    }
                }
            }
        }

        if (query.isEmpty()) {
            return null;
        }
        return new PlanResult(query, hasIncomplete);
    }

    public void setWeatherDays(List<WeatherRaw> raws) {
        weatherDays = raws;
        pruneStale();
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * Providers are unioned. A null side adopts the other's current weather or list reference
     * directly, so both bundles then share that object. When both lists exist they are merged with
     * no cap and the one-day window. Hours are merged under the day window here but cut to the
     * one-hour window by the next pruneStale.
     */
    public void mergeFrom(WeatherDataBundle other) {
        providers.addAll(other.providers);

        if (this.currentWeather == null) {
            this.currentWeather = other.currentWeather;
        } else if (other.currentWeather != null) {
            this.currentWeather.merge(other.currentWeather, true);
        }

        if (this.weatherDays == null) {
            this.weatherDays = other.weatherDays;
        } else if (other.weatherDays != null) {
            mergeRaws(this.weatherDays, other.weatherDays, -1, WeatherDataBundle::isForecastFresh);
        }

        if (this.weatherHours == null) {
            this.weatherHours = other.weatherHours;
        } else if (other.weatherHours != null) {
            mergeRaws(this.weatherHours, other.weatherHours, -1, WeatherDataBundle::isForecastFresh);
        }
    }

    public void setCurrentWeather(WeatherRaw raw) {
        currentWeather = raw;
    }

    /**
     * Returns the internal list after pruning, so changes the caller makes to it alter this
     * bundle.
     */
    public List<WeatherRaw> getWeatherDays() {
        pruneStale();
        return weatherDays;
    }

    /**
     * Days keep up to Query.defaultDays() entries under the one-day window. Hours keep up to
     * Query.defaultHours() entries under the one-hour window. Stale lists fall back to takeFresh's
     * unfiltered take rather than emptying.
     */
    void pruneStale() {
        weatherDays = takeFreshSafe(weatherDays, Query.defaultDays(), WeatherDataBundle::isForecastFresh);
        weatherHours = takeFreshSafe(weatherHours, Query.defaultHours(), WeatherDataBundle::isCurrentFresh);
    }

    public List<WeatherRaw> getWeatherHours() {
        pruneStale();
        return weatherHours;
    }


}
