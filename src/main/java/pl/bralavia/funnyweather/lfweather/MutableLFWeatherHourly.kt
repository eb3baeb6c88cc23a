/*
 * Adds numeric hourly values to the shared text properties: temperatures, dew point, humidity,
 * precipitation, wind and cloud cover. Wind speed and gust are stored raw and filtered when read,
 * while the other numbers are plain vars. Debug text, equality, hashing and parcel writing for
 * these fields go through LFWeatherKinds.
 */
package pl.bralavia.funnyweather.lfweather

import android.os.Parcel
import android.os.Parcelable
import app.core.ToStringBuilder
import app.weather.LFWeatherKinds
import app.weather.LFWeatherUtils
import app.weather.WeatherParcelCreator
import kotlin.jvm.JvmField

 class MutableLFWeatherHourly : MutableLFWeather, LFWeatherHourly {

    override var temperature: Double = 0.0
    override var apparentTemperature: Double = 0.0
    override var dewPoint: Double = 0.0
    override var humidity: Double = 0.0
    override var precipIntensity2: Double = 0.0
    // Non-finite values are reported as 0.0.
    override val windSpeed: Double
        get() {
            // Example: a rawWindSpeed of NaN or positive infinity reads as 0.0, while 7.5 passes
            // through unchanged.
            val d = this.rawWindSpeed
            return if (d.isInfinite() || d.isNaN()) 0.0 else d
        }
    /**
     * Holds the value exactly as callers set it, which may be NaN or infinite; only the windSpeed
     * getter masks it.
     */
    var rawWindSpeed: Double = 0.0
    override val windGust: Double
        get() {
            val d = this.rawWindGust
            return if (d.isInfinite() || d.isNaN()) 0.0 else d
        }
    /**
     * Forms the same raw-and-filtered pair as wind speed, here for gusts.
     */
    var rawWindGust: Double = 0.0
    override var cloudCover: Double = 0.0
    override var windBearing: Int = 0

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun populate(builder: ToStringBuilder) {
        LFWeatherKinds.populateHourly(this, builder)
    }

    fun toImmutable(): ImmutableLFWeatherHourly {
        return ImmutableLFWeatherHourly(this)
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is MutableLFWeatherHourly && super.equals(other) && LFWeatherKinds.isHourlyEqual(this, other)
    }

    override fun hashCode(): Int {
        return LFWeatherKinds.hashHourly(this, LFWeatherUtils.hashWeather(this))
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        LFWeatherKinds.writeHourlyToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MutableLFWeatherHourly> =
            WeatherParcelCreator(4) as Parcelable.Creator<MutableLFWeatherHourly> // one creator class serves several kinds
    }
}
