/*
 * Extends the charting library's Entry so each point keeps its ChartMarkerData as a typed field,
 * besides passing it to Entry as the data object. writeToParcel writes getVal(), xIndex and the
 * marker in that order, and CREATOR reads float, int and marker in the same order.
 */
package pl.bralavia.funnyweather.charts

import android.os.Parcel
import android.os.Parcelable

import com.github.mikephil.charting.data.Entry

internal class LEntry : Entry {
    @JvmField
    val marker: ChartMarkerData

    constructor(x: Float, y: Int, data: ChartMarkerData) : super(x, y, data) {
        marker = data
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeFloat(getVal())
        writeInt(xIndex)
        // writeTypedObject writes a presence flag before the object, which readTypedObject in
        // CREATOR reads first.
        writeTypedObject(marker, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LEntry> = object : Parcelable.Creator<LEntry> {
            override fun createFromParcel(parcel: Parcel): LEntry {
                return LEntry(parcel.readFloat(), parcel.readInt(),
                    parcel.readTypedObject(ChartMarkerData.CREATOR))
            }

            override fun newArray(size: Int): Array<LEntry?> = arrayOfNulls<LEntry>(size)
        }
    }
}
