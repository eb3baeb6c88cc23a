package pl.bralavia.funnyweather.lfweather

import common.ErrorMessages
import android.os.Parcel
import android.os.Parcelable
import app.core.ToStringBuilder
import app.weather.LFWeatherUtils
import app.weather.WeatherParcelCreator
import kotlin.jvm.JvmField

 class MutableLFWeatherDaily : MutableLFWeather, LFWeatherDaily {

    override var dayNameShort: String? = null
    var dayDate: String? = null
    override var dayId: Int = 0


    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)


    /**
     * Returns dayDate under the interface name. It is null until a date is set.
     */
    override val dateValue: String?
        get() = this.dayDate

    override fun populate(builder: ToStringBuilder) {
        ErrorMessages.populateDaily(this, builder)
    }

    override fun equals(other: Any?): Boolean {
        // Requires the same type, compares the base fields first, then the fields only the daily
        // type has.
        return other === this || other is MutableLFWeatherDaily && super.equals(other) && ErrorMessages.equalsDaily(this, other)
    }

    override fun hashCode(): Int {
        return ErrorMessages.combineHashDaily(this, LFWeatherUtils.hashWeather(this))
    }

    /**
     * Builds a new ImmutableLFWeatherDaily from this object.
     */
    override fun asDaily(): ImmutableLFWeatherDaily {
        return ImmutableLFWeatherDaily(this)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ErrorMessages.writeDaily(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MutableLFWeatherDaily> =
            WeatherParcelCreator(3)
    }
}
