/*
 * Recreates weather raws from a Parcel for Parcelable: kind 0 reads an ImmutableWeatherRaw and any
 * other kind a MutableWeatherRaw. newArray makes an array of the same class.
 */
package app.weather.bundle

import android.os.Parcel
import android.os.Parcelable

import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

class WeatherRawCreator(
    val kind: Int
) : Parcelable.Creator<Any?> {
    override fun createFromParcel(parcel: Parcel): Any? {
        when (kind) {
            0 -> {
                return ImmutableWeatherRaw(parcel)
            }
            else -> {
                return MutableWeatherRaw(parcel)
            }
        }
    }

    override fun newArray(n: Int): Array<Any?> {
        when (kind) {
            0 -> {
                // The array keeps its real element type behind the Array<Any?> cast, so storing
                // another type in it throws ArrayStoreException.
                return arrayOfNulls<ImmutableWeatherRaw>(n) as Array<Any?>
            }
            else -> {
                return arrayOfNulls<MutableWeatherRaw>(n) as Array<Any?>
            }
        }
    }
}
