/*
 * Rebuilds a MainActivityWeather from a Parcel. It reads, in fixed order, a long timestamp, an int
 * language index, a typed list of hourlies and a typed current-weather object, so the writer must
 * use the same order and types.
 */
package app.licenses

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly
import pl.bralavia.funnyweather.miscdata.MainActivityWeather

class MainActivityWeatherCreator : Parcelable.Creator<MainActivityWeather>{
    /**
     * The language int is used as an index into AppLanguage.entries, so a value outside that range
     * throws IndexOutOfBoundsException.
     */
    override fun createFromParcel(parcel: Parcel): MainActivityWeather {
        return MainActivityWeather(
            timestamp = parcel.readLong(),
            language = AppLanguage.entries[parcel.readInt()],
            hourlies = ArrayList<ImmutableLFWeatherHourly>().also { parcel.readTypedList(it, ImmutableLFWeatherHourly.CREATOR) },
            currentWeather = parcel.readTypedObject(ImmutableLFWeatherCurrent.CREATOR)
        )
    }
    /**
     * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
     */
    override fun newArray(size: Int): Array<MainActivityWeather?> {
        return arrayOfNulls(size)
    }
}
