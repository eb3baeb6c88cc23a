/*
 * Rebuilds ImmutableLFWeatherHourly objects through that class's parcel constructor, and supplies
 * the empty typed arrays that parcel array reads fill.
 */
package app.weather

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly

class ImmutableLFWeatherHourlyCreator : Parcelable.Creator<ImmutableLFWeatherHourly> {
    override fun createFromParcel(source: Parcel): ImmutableLFWeatherHourly {
        return ImmutableLFWeatherHourly(source)
    }

    override fun newArray(size: Int): Array<ImmutableLFWeatherHourly?> {
        return arrayOfNulls(size)
    }
}
