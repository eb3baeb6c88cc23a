package pl.bralavia.funnyweather.llocation

import app.location.GeoCoords
import app.perf.session.ParcelCreatorDispatcher
import android.os.Parcel
import android.os.Parcelable

/**
 * Both coordinates default to NaN, and NaN compares unequal to every value, including itself.
 */
data class MutableNamedGeoCoords(override var latitude : Double = Double.NaN,
                                 override var longitude: Double = Double.NaN,
                                 @JvmField var name: String?           = null ): GeoCoords, Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MutableNamedGeoCoords> = ParcelCreatorDispatcher<MutableNamedGeoCoords>( 6)
    }
    
    override fun describeContents(): Int { return 0 }
    /**
     * Writes latitude, longitude, then name, so a reader must consume them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(name)
    }

}
