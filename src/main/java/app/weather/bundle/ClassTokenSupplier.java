/*
 * Each get() call returns a new EnumList built over WeatherProvider, so no two calls share one
 * list.
 */
package app.weather.bundle;

import java.util.function.Supplier;

import app.cache.EnumList;

import app.weather.forecast.WeatherProvider;

public final class ClassTokenSupplier implements Supplier {
    @Override
    public final Object get() {
        return new EnumList(WeatherProvider.class);
    }
}
