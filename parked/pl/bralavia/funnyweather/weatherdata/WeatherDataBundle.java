package pl.bralavia.funnyweather.weatherdata;

import android.os.Parcelable;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import pl.bralavia.funnyweather.common.Copyable;
import pl.bralavia.funnyweather.weatherproviders.Provider;
import pl.bralavia.funnyweather.weatherproviders.Query;

/**
 * Bundles are parcelable and copyable, so they can move between components as one unit.
 */
public interface WeatherDataBundle<W extends WeatherRaw> extends
		Parcelable, Copyable<WeatherDataBundle<? extends WeatherRaw>>
{
	/**
	 * @return all raw weather data provided by this bundle.
	 */
	List<W> getAllRaws();

	/**
	 * @return current weather data provided by this bundle.
	 */
	W getLatestRaw();

	/**
	 * @return list of weather data raws provided by this bundle.
	 */
	List<W> getRaws();

	/**
	 * @return number of data raws ({@link WeatherRaw} objects)
	 * this bundle provides. */
	int getRawCount();

	long getTimestamp();

	Query getQuery();

	Set<Provider> getProviders();

	/**
	 * @return a human readable, short description of this data
	 * source
	 */
	String getSourceName();

	boolean isCompatible(Object that);

	/**
	 * Decides whether a raw fits the given timestamp for a match type; each TimeType except
	 * UNKNOWN supplies one.
	 */
	interface TimeMatcher {
		boolean matches(MutableWeatherRaw raw, long timestamp, String matchType, Calendar cal);
	}
}
