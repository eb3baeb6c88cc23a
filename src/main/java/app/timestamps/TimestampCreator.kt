/*
 * Rebuilds Firebase Timestamps from a parcel by reading the seconds as a long and then the
 * nanoseconds as an int, so the parcel must hold them in that order.
 */
package app.timestamps

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp

class TimestampCreator : Parcelable.Creator<Timestamp?> {
    override fun createFromParcel(source: Parcel): Timestamp {
        return Timestamp(source.readLong(), source.readInt())
    }

    override fun newArray(size: Int): Array<Timestamp?>? {
        return arrayOfNulls(size)
    }
}
