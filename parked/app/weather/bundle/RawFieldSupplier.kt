package app.weather.bundle

import java.util.function.Supplier

import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

class RawFieldSupplier : Supplier<Any?> {
    final val raw: MutableWeatherRaw

    constructor(raw: MutableWeatherRaw) : super() {
        this.raw = raw
    }

    /**
     * Reads raw.providers on every call, not once at construction.
     */
    public override fun get(): Any? {
        return raw.providers
    }
}
