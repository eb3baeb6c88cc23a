/*
 * Adds current-conditions fields to the shared weather properties: phenomenon id, summary, icon
 * and time, the hourly card type, and time-only sunrise and sunset strings. Debug text, equality,
 * hashing and parcel writing for these extra fields are handed to LFWeatherKinds.
 */
package pl.bralavia.funnyweather.lfweather

import android.os.Parcel
import android.os.Parcelable
import app.core.ToStringBuilder
import app.weather.LFWeatherKinds
import app.weather.LFWeatherUtils
import app.weather.WeatherParcelCreator
import kotlin.jvm.JvmField

 class MutableLFWeatherCurrent : MutableLFWeather, LFWeatherCurrent {

    override var phenomenonId: Int = 0
    override var phenomenonSummary: String? = null
    override var phenomenonIcon: Int = 0
    override var phenomenonAt: Int = 0
    override var hourlyCardType: Int = 0
    override var sunsetTimeOnly: String? = null
    override var sunriseTimeOnly: String? = null

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)


    /**
     * Integer.MIN_VALUE marks a missing phenomenon time. The default value 0 counts as present, so
     * this is true until phenomenonAt is set to that marker.
     */
    override val hasPhenomenonAt: Boolean
        get() = this.phenomenonAt != Integer.MIN_VALUE

    override fun populate(builder: ToStringBuilder) {
        LFWeatherKinds.populateCurrent(this, builder)
    }

    fun toImmutable(): ImmutableLFWeatherCurrent {
        return ImmutableLFWeatherCurrent(this)
    }

    override fun equals(other: Any?): Boolean {
        // The base check already requires the same runtime class and equal shared content; only
        // then are the current-only fields compared.
        return other is MutableLFWeatherCurrent && super.equals(other) && LFWeatherKinds.isCurrentEqual(this, other)
    }

    override fun hashCode(): Int {
        return LFWeatherKinds.hashCurrent(this, LFWeatherUtils.hashWeather(this))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        LFWeatherKinds.writeCurrentToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MutableLFWeatherCurrent> =
            WeatherParcelCreator(2) as Parcelable.Creator<MutableLFWeatherCurrent> // one creator class serves several kinds
    }
}
