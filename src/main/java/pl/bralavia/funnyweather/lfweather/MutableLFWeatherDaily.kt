/*
 * Adds day-level fields (a short day name, a date and a day id) to the shared weather properties.
 * Debug text, equality, hashing and parcel writing for them are handed to LFWeatherKinds.
 */
package pl.bralavia.funnyweather.lfweather

import android.os.Parcel
import android.os.Parcelable
import app.core.ToStringBuilder
import app.weather.LFWeatherKinds
import app.weather.LFWeatherUtils
import app.weather.WeatherParcelCreator
import kotlin.jvm.JvmField

 class MutableLFWeatherDaily : MutableLFWeather, LFWeatherDaily {

    override var dayNameShort: String = ""
    override var date: String = ""
    override var dayId: Int = 0


    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)


    override fun populate(builder: ToStringBuilder) {
        LFWeatherKinds.populateDaily(this, builder)
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is MutableLFWeatherDaily && super.equals(other) && LFWeatherKinds.isDailyEqual(this, other)
    }

    override fun hashCode(): Int {
        return LFWeatherKinds.hashDaily(this, LFWeatherUtils.hashWeather(this))
    }

    /**
     * Builds a new ImmutableLFWeatherDaily on every read, so two reads give two distinct objects.
     */
    override val asDaily: ImmutableLFWeatherDaily
        get() = ImmutableLFWeatherDaily(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        LFWeatherKinds.writeDailyToParcel(this, dest, flags)
    }

    companion object {
        /**
         * The cast is unchecked for the type argument, so a creator that produces a different kind
         * would fail only where its result is used.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MutableLFWeatherDaily> =
            WeatherParcelCreator(3) as Parcelable.Creator<MutableLFWeatherDaily> // one creator class serves several kinds
    }
}
