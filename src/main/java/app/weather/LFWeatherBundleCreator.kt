/*
 * Rebuilds an LFWeatherBundle from a parcel by reading its current conditions, then the hourly
 * list, then the daily list, each through the element type's CREATOR.
 */
package app.weather

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly
import pl.bralavia.funnyweather.lfweather.LFWeatherBundle

class LFWeatherBundleCreator : Parcelable.Creator<LFWeatherBundle> {
    /**
     * These reads must keep the order the bundle was written in, because a parcel stores no field
     * names to realign them.
     */
    override fun createFromParcel(p: Parcel): LFWeatherBundle =
        LFWeatherBundle(
                p.readTypedObject(ImmutableLFWeatherCurrent.CREATOR),
                p.createTypedArrayList(ImmutableLFWeatherHourly.CREATOR),
                p.createTypedArrayList(ImmutableLFWeatherDaily.CREATOR)
        )

    override fun newArray(size: Int): Array<LFWeatherBundle?> = arrayOfNulls(size)
}
