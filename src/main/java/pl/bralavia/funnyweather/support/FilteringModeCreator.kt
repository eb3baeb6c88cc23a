/*
 * Rebuilds a PhrasesActivity.FilteringMode from a Parcel by reading five ints in a fixed order:
 * order, type, value, time, sort. The writer must use that same order, or the fields get swapped.
 */
package pl.bralavia.funnyweather.support

import android.os.Parcel
import android.os.Parcelable

class FilteringModeCreator : Parcelable.Creator<PhrasesActivity.FilteringMode> {

    override fun createFromParcel(parcel: Parcel): PhrasesActivity.FilteringMode {
        val data = PhrasesActivity.FilteringMode()
        data.orderIndex = parcel.readInt()
        data.typeIndex = parcel.readInt()
        data.valueIndex = parcel.readInt()
        data.timeIndex = parcel.readInt()
        data.sortIndex = parcel.readInt()
        return data
    }

    override fun newArray(size: Int): Array<PhrasesActivity.FilteringMode?> = arrayOfNulls(size)
}
