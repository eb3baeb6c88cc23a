/*
 * Holds a read-only snapshot of a weather data bundle in final fields: a query, a current raw,
 * daily and hourly raw lists, a provider set and a timestamp. It is built either by copying
 * another WeatherDataBundle through its getters or by reading a Parcel. Writing a parcel,
 * describeContents, equals, hashCode and toString are all delegated to BundleHelper. The
 * collections are wrapped as unmodifiable, so callers reading them through the getters cannot
 * change them.
 */
package pl.bralavia.funnyweather.weatherdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import pl.bralavia.funnyweather.ag.AppUtils;
import pl.bralavia.funnyweather.ag.Copyable;
import pl.bralavia.funnyweather.ag.ParcelUtils;
import pl.bralavia.funnyweather.cf.WeatherRawCopier;
import pl.bralavia.funnyweather.cf.WeatherRawCopierAlt;
import pl.bralavia.funnyweather.cg.BundleHelper;
import pl.bralavia.funnyweather.weatherproviders.Provider;
import pl.bralavia.funnyweather.weatherproviders.Query;

public class ImmutableWeatherDataBundle implements WeatherDataBundle {

    /**
     * Equality, hashing and toString go through isCompatible, getRawCount and getSourceName, which
     * call BundleHelper, so both bundle classes share one definition of each.
     */
    @Override public boolean equals(Object obj) { return isCompatible(obj); }
    @Override public int hashCode() { return getRawCount(); }

    @Override public String toString() { return getSourceName(); }

    @Override public Copyable copy() {
        return new ImmutableWeatherDataBundle(this);
    }

    public final Query query;
    public final ImmutableWeatherRaw current;
    public final Set<Provider> providers;
    public final List<ImmutableWeatherRaw> daily, hourly;
    public final long time;

    public ImmutableWeatherDataBundle(WeatherDataBundle<? extends WeatherRaw> copy) {
        Set<Provider> p = copy.getProviders();
        // EnumSet.copyOf on a Collection throws IllegalArgumentException when it is empty and not
        // itself an EnumSet, so an empty source gets a fresh empty set instead.
        providers = Collections.unmodifiableSet(p.isEmpty()
                ? EnumSet.noneOf(Provider.class)
                : EnumSet.copyOf(p));
        time = copy.getTimestamp();
        query = Query.copyOf(copy.getQuery());
        current = ImmutableWeatherRaw.copyOf(copy.getLatestRaw());
        // Daily raws come from getAllRaws and hourly raws from getRaws, and each list passes its
        // elements through its own copier before being wrapped.
        daily = Collections.unmodifiableList(AppUtils
                .copyList(copy.getAllRaws(), WeatherRawCopier.copy));
        hourly = Collections.unmodifiableList(AppUtils
                .copyList(copy.getRaws(), WeatherRawCopierAlt.copy));
    }

    public ImmutableWeatherDataBundle(Parcel p) {
        // Fields are read in the order current, daily, hourly, providers, time, query, which must
        // match the order in which the parcel was written; any other order would read the wrong
        // values.
        current = (ImmutableWeatherRaw) p.readParcelable(ImmutableWeatherRaw.class.getClassLoader());
        List<ImmutableWeatherRaw> l0 = p.createTypedArrayList(ImmutableWeatherRaw.CREATOR);
        // createTypedArrayList gives null when a null list was written, and that becomes an empty
        // list here.
        daily = l0 != null ? Collections.unmodifiableList(l0) : Collections.emptyList();
        List<ImmutableWeatherRaw> l1 = p.createTypedArrayList(ImmutableWeatherRaw.CREATOR);
        hourly = l1 != null ? Collections.unmodifiableList(l1) : Collections.emptyList();
        EnumSet<Provider> enumSet = EnumSet.noneOf(Provider.class);
        ParcelUtils.readEnumSet(enumSet, p);
        providers = Collections.unmodifiableSet(enumSet);
        time = p.readLong();
        query = p.readParcelable(Query.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImmutableWeatherDataBundle> CREATOR
            = new Parcelable.Creator<ImmutableWeatherDataBundle>() {
        @Override public ImmutableWeatherDataBundle createFromParcel(Parcel source)
        { return new ImmutableWeatherDataBundle(source); }
        @Override public ImmutableWeatherDataBundle[] newArray(int size)
        { return new ImmutableWeatherDataBundle[size]; }
    };
    @Override public int describeContents() { return BundleHelper.describe(this); }
    @Override public void writeToParcel(Parcel parcel, int flags) { BundleHelper.writeToParcel(this, parcel, flags); }

    @Override public String getSourceName() { return BundleHelper.toStringOf(this); }
    @Override public boolean isCompatible(Object other) { return BundleHelper.equalsOf(this, other); }
    @Override public int getRawCount() { return BundleHelper.hashCodeOf(this); }

    @Override public Set<Provider> getProviders() { return providers; }
    @Override public WeatherRaw getLatestRaw() { return current; }
    /**
     * Returns the result of Query.copyOf on the stored query rather than the field itself.
     */
    @Override public Query getQuery() { return Query.copyOf(query); }
    @Override public List<ImmutableWeatherRaw> getRaws() { return hourly; }
    @Override public long getTimestamp() { return time; }
    @Override public List<ImmutableWeatherRaw> getAllRaws() { return daily; }

}
