/*
 * Holds a latitude and longitude plus an optional name in mutable fields, and makes them
 * parcelable for Android bundles. Coordinates default to NaN and the name to null until set.
 */
package pl.bralavia.funnyweather.llocation

import app.location.GeoCoords
import android.os.Parcel
import android.os.Parcelable

data class MutableNamedGeoCoords(override var latitude : Double = Double.NaN,
                                 override var longitude: Double = Double.NaN,
                                 @JvmField var name: String?           = null ): GeoCoords, Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MutableNamedGeoCoords> = object : Parcelable.Creator<MutableNamedGeoCoords> {
            override fun createFromParcel(parcel: Parcel): MutableNamedGeoCoords {
                // Reads in the order writeToParcel writes: latitude, longitude, then name.
                // Changing either side alone swaps or corrupts the values.
                return MutableNamedGeoCoords(parcel.readDouble(), parcel.readDouble(), parcel.readString())
            }

            override fun newArray(size: Int): Array<MutableNamedGeoCoords?> = arrayOfNulls<MutableNamedGeoCoords>(size)
        }
    }
    
    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(name)
    }

}
