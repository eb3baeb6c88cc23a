/*
 * Extends the shared weather snapshot with one hour's numeric readings: eight doubles plus wind
 * bearing as an int. It can be built by copy or from a Parcel. It has no Lson constructor and no
 * writeTo override, so writing it to Lson stores only the base fields.
 */
package pl.bralavia.funnyweather.lfweather

import app.core.ToStringBuilder
import app.weather.ImmutableLFWeatherHourlyCreator
import app.weather.LFWeatherKinds.hashHourly
import app.weather.LFWeatherKinds.isHourlyEqual
import app.weather.LFWeatherKinds.populateHourly
import app.weather.LFWeatherKinds.writeHourlyToParcel
import android.os.Parcel

class ImmutableLFWeatherHourly : ImmutableLFWeather, LFWeatherHourly {

    override val temperature: Double
    override val apparentTemperature: Double
    override val dewPoint: Double
    override val humidity: Double
    override val precipIntensity2: Double
    override val windSpeed: Double
    override val windGust: Double
    override val cloudCover: Double
    override val windBearing: Int

    override fun writeFieldsToParcel(flags: Int, dest: Parcel) {
        writeHourlyToParcel(this, dest, flags)
    }

    override fun populate(builder: ToStringBuilder) {
        populateHourly(this, builder)
    }

    /**
     * Checks identity first, then the base check (same runtime class and equal shared fields),
     * then isHourlyEqual on the hourly fields.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is ImmutableLFWeatherHourly && super.equals(other) && isHourlyEqual(this, other))
    }

    override fun hashCode(): Int {
        return hashHourly(this, super.hashCode())
    }

    /**
     * Reads eight doubles and then the bearing int after the base fields; writeHourlyToParcel must
     * write them in this same order.
     */
    constructor(parcel: Parcel) : super(parcel) {
        temperature = parcel.readDouble()
        apparentTemperature = parcel.readDouble()
        dewPoint = parcel.readDouble()
        humidity = parcel.readDouble()
        precipIntensity2 = parcel.readDouble()
        windSpeed = parcel.readDouble()
        windGust = parcel.readDouble()
        cloudCover = parcel.readDouble()
        windBearing = parcel.readInt()
    }

    constructor(from: LFWeatherHourly) : super(from) {
        temperature = from.temperature
        apparentTemperature = from.apparentTemperature
        dewPoint = from.dewPoint
        humidity = from.humidity
        precipIntensity2 = from.precipIntensity2
        windSpeed = from.windSpeed
        windGust = from.windGust
        cloudCover = from.cloudCover
        windBearing = from.windBearing
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeHourlyToParcel(this, dest, flags)
    }

    companion object {
        /**
         * Uses its own creator class rather than the WeatherParcelCreator shared by the current
         * and daily kinds.
         */
        @JvmField
        val CREATOR = ImmutableLFWeatherHourlyCreator()
    }
}
