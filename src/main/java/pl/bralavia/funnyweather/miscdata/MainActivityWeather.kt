/*
 * Parcelable snapshot of the main screen's weather: a timestamp, the app language, hourly
 * forecasts and an optional current reading. Reading it back is delegated to
 * MainActivityWeatherCreator.
 */
package pl.bralavia.funnyweather.miscdata

import android.os.Parcel
import android.os.Parcelable
import app.licenses.MainActivityWeatherCreator
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly

data class MainActivityWeather(
    var timestamp: Long,
    val language: AppLanguage,
    val hourlies: @JvmSuppressWildcards ArrayList<ImmutableLFWeatherHourly>,
    var currentWeather: ImmutableLFWeatherCurrent?
                                                ) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = MainActivityWeatherCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        // The language is written as its enum ordinal, so the reader must map it back through the
        // same constant order.
        parcel.writeInt(language.ordinal)

        parcel.writeTypedList(hourlies)
        // writeTypedObject accepts a null currentWeather.
        parcel.writeTypedObject(currentWeather, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
