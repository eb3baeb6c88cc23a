/*
 * Groups an optional current reading with optional hourly and daily lists, so they can travel
 * together in one Parcel.
 */
package pl.bralavia.funnyweather.lfweather

import app.weather.LFWeatherBundleCreator
import android.os.Parcel
import android.os.Parcelable

class LFWeatherBundle(
    val current: ImmutableLFWeatherCurrent?,
    val hourly: List<LFWeatherHourly>?,
    val daily: List<LFWeatherDaily>?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Prints only presence and list sizes, e.g. "Weather{current=present, hourly=24 entries,
     * daily=null}", and never the weather values.
     */
    override fun toString(): String {
        return "Weather{" +
                "current=" + when (current) {
            null -> { "null" }
            else -> "present" } +
                ", hourly=" + when (hourly) {
            null -> "null"
            else -> "${hourly.size} entries" } +
                ", daily=" + when (daily) {
            null -> "null"
            else -> "${daily.size} entries" } +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as current, hourly, daily, with null allowed for each; LFWeatherBundleCreator
        // must read them back in this order.
        dest.writeTypedObject(current, flags)
        dest.writeTypedList(hourly)
        dest.writeTypedList(daily)
    }

    companion object {
        @JvmField
        val CREATOR = LFWeatherBundleCreator()
    }
}
