/*
 * Saved view state that keeps an expandable card's expanded flag next to the parent state. The
 * flag is written as an int after the super state and read back in the same order.
 */
package pl.bralavia.funnyweather.cards

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.customview.view.AbsSavedState

@SuppressLint("ParcelCreator")
internal class SavedState : AbsSavedState {
    val expanded: Boolean

    constructor(superState: Parcelable?, expanded: Boolean) : super(superState!!) {
        this.expanded = expanded
    }

    constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
        val expandedInt = source.readInt()
        // Any nonzero int counts as expanded, while writeToParcel only ever writes 1 or 0.
        expanded = expandedInt != 0
    }

    companion object {
        @JvmField
        val CREATOR = ExpandableSavedStateCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(if (expanded) 1 else 0)
    }
}
