/*
 * Holds a latitude, longitude and optional name and passes them through Android Parcels;
 * constructing it without arguments leaves both coordinates NaN and the name null.
 */
package pl.bralavia.commons.miscdata

import android.os.Parcel
import android.os.Parcelable
import g6.EntryCreator

data class GeoCoords @JvmOverloads constructor(
        var latitude: Double = Double.NaN,
        var longitude: Double = Double.NaN,
        var name: String? = null): Parcelable{
    /**
     * The fields are written in the order latitude, longitude, name, so the CREATOR must read them
     * back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(name)
    }

    override fun describeContents() = 0


    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GeoCoords> = EntryCreator(9)
    }
}
