/*
 * Contract for one weather result: provider id, location, time zone, raw current weather, and
 * hourly and daily forecast lists with alerts. It also carries times for current, refresh, expiry,
 * sunrise and sunset, a filling query, and a way to add a listener.
 */
package app.weather.bundle;

import java.util.List;

import app.core.ToStringBuilder;

import app.weather.forecast.FillingQuery;

import pl.bralavia.commons.ImmutableTimeZone;
import pl.bralavia.funnyweather.llocation.LLocation;
import pl.bralavia.funnyweather.weatherdata.WeatherRaw;

public interface WeatherDataSource {
    List getAlerts();

    long getCurrentTime();

    List getDailyForecasts();

    long getExpiryTime();

    FillingQuery getFillingQuery();

    List getHourlyForecasts();

    LLocation getLocation();

    String getProviderId();

    WeatherRaw getRawWeather();

    long getRefreshTime();

    long getSunriseTime();

    long getSunsetTime();

    ImmutableTimeZone getTimeZone();

    void addListener(ToStringBuilder listener);
}
