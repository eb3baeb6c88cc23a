/*
 * Supplies the providers of one MutableWeatherRaw, read from the raw each time get is called
 * rather than captured at construction.
 */
package app.weather.bundle

import java.util.function.Supplier

import app.weather.forecast.WeatherProvider
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

class RawFieldSupplier : Supplier<Collection<WeatherProvider>> {
    final val raw: MutableWeatherRaw

    constructor(raw: MutableWeatherRaw) : super() {
        this.raw = raw
    }

    public override fun get(): Collection<WeatherProvider> {
        return raw.providers
    }
}
