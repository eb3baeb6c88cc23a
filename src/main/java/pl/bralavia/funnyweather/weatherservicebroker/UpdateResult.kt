/*
 * Parcelable result of a weather update, holding weather, error, source, location and uuid. A
 * result counts as finished once weather or error is non-null. writeToParcel and CREATOR must keep
 * the same field order, with enums carried as ordinals and -1 standing for a null error.
 */
package pl.bralavia.funnyweather.weatherservicebroker

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.lfweather.LFWeatherBundle
import pl.bralavia.funnyweather.update.SyncError

class UpdateResult(
    @JvmField val weather: LFWeatherBundle?,
    @JvmField val error: SyncError?,
    @JvmField val source: LocationInfo,
    @JvmField val location: Location2,
    @JvmField val uuid: String?

) : Parcelable{

    /**
     * With weather null and an error set, this returns true; it is false only when both are null.
     */
    fun isFinished() = weather != null || error != null

    override fun describeContents() = 0

    override fun toString() =
        "UpdateResult(${if (isFinished()) "finished" else "in progress"})" +
                "{weather=${weather}, err=${error}, src=${source}, loc=${location}, uuid=$uuid}"

    @Suppress("NewApi")
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeTypedObject records whether weather is null, so readTypedObject on the reading side
        // can return null for it.
        parcel.writeTypedObject(weather, flags)
        // A null error is written as -1, which the reading side turns back into null.
        parcel.writeInt(error?.ordinal ?: -1)
        parcel.writeInt(source.ordinal)
        parcel.writeInt(location.ordinal)
        parcel.writeString(uuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateResult> = object : Parcelable.Creator<UpdateResult> {
            @Suppress("NewApi")
            override fun createFromParcel(parcel: Parcel): UpdateResult {
                val responseBundle =
                    parcel.readTypedObject(LFWeatherBundle.CREATOR)
                // A negative int stands for a null error. Any other value indexes
                // SyncError.entries, and an index past the end throws
                // IndexOutOfBoundsException.
                val updateSource = parcel.readInt().takeIf { it >= 0 }?.let {
                    SyncError.entries[it]
                }
                // The source and location ordinals are always written, so they are read without a
                // null check. An ordinal out of range throws.
                val locationInfo =
                    LocationInfo.entries[parcel.readInt()]
                val location2 =
                    Location2.entries[parcel.readInt()]
                // The uuid is read last, matching the write order, and may be null.
                val message =
                    parcel.readString()

                return UpdateResult(
                    responseBundle,
                    updateSource,
                    locationInfo,
                    location2,
                    message
                )
            }

            override fun newArray(size: Int): Array<UpdateResult?> = arrayOfNulls<UpdateResult>(size)
        }
    }

}
