/*
 * Holds a nullable title and value for a chart marker and carries them through an Android Parcel.
 * writeToParcel writes title then value, and CREATOR reads them back in that same order, so the
 * two must change together. Equality and hashing use both fields, with two nulls counting as
 * equal.
 */
package pl.bralavia.funnyweather.charts

import android.os.Parcel
import android.os.Parcelable

class ChartMarkerData(@JvmField val title: String?, @JvmField val value: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title)
        writeString(value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartMarkerData) return false

        if (title != other.title) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes to 0, so (null, null) gives 0 and ("a", null) gives 31 times the
        // hash of "a".
        var result: Int = title?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChartMarkerData(title=$title, value=$value)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChartMarkerData> = object : Parcelable.Creator<ChartMarkerData> {
            override fun createFromParcel(parcel: Parcel): ChartMarkerData {
                return ChartMarkerData(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<ChartMarkerData?> = arrayOfNulls<ChartMarkerData>(size)
        }
    }
}
