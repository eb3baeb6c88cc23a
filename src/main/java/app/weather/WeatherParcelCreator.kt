/*
 * Rebuilds one of five weather types from a parcel, chosen by the kind given at construction.
 * Kinds 0 and 1 give immutable current and daily entries, 2 and 3 give mutable current and daily
 * entries, and any other value gives a mutable hourly entry. For the mutable kinds the constructor
 * reads its share first, then the apply block reads extra fields. A writer therefore has to append
 * those fields after the constructor's data and in this same order.
 */
package app.weather

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherHourly

class WeatherParcelCreator(val kind: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(source: Parcel): Any = when (kind) {
        0 -> ImmutableLFWeatherCurrent(source)
        1 -> ImmutableLFWeatherDaily(source)
        2 -> MutableLFWeatherCurrent(source).apply {
            this.phenomenonId   = source.readInt()
            this.phenomenonSummary = source.readString()
            this.phenomenonIcon = source.readInt()
            this.phenomenonAt   = source.readInt()
            this.hourlyCardType = source.readInt()
            this.sunsetTimeOnly = source.readString()
            this.sunriseTimeOnly = source.readString()
        }

        3 -> MutableLFWeatherDaily(source).apply {
            dayNameShort = ""; date = ""
            // The !! reads throw NullPointerException if a null string was written for the day
            // name or the date.
            dayNameShort = source.readString()!!
            date         = source.readString()!!
            dayId        = source.readInt()
        }
        else  -> MutableLFWeatherHourly(source).apply {
            temperature      = source.readDouble()
            apparentTemperature = source.readDouble()
            dewPoint         = source.readDouble()
            humidity         = source.readDouble()
            precipIntensity2 = source.readDouble()
            rawWindSpeed     = source.readDouble()
            rawWindGust      = source.readDouble()
            cloudCover       = source.readDouble()
            windBearing      = source.readInt()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        0 -> arrayOfNulls<ImmutableLFWeatherCurrent>(size)
        1 -> arrayOfNulls<ImmutableLFWeatherDaily>(size)
        2 -> arrayOfNulls<MutableLFWeatherCurrent>(size)
        3 -> arrayOfNulls<MutableLFWeatherDaily>(size)
        else  -> arrayOfNulls<MutableLFWeatherHourly>(size)
    } as Array<Any?>
}
