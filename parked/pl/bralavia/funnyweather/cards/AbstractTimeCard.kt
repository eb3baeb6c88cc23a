package pl.bralavia.funnyweather.cards

import android.os.Parcel
import android.os.Parcelable
import androidx.customview.view.AbsSavedState

internal class AbstractTimeCard {
    internal class SavedState : AbsSavedState {

        val remoteMode: Boolean

        constructor(parcelable: Parcelable?, remoteMode: Boolean) : super(parcelable) {
            this.remoteMode = remoteMode
        }

        /**
         * Reads the flag after the superclass state, matching writeToParcel; any non-zero int
         * means true.
         */
        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            remoteMode = source.readInt() != 0
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            super<AbsSavedState>.writeToParcel(out, flags)
            // Written after the superclass state so the parcel constructor reads it in the same
            // order.
            out.writeInt(if (remoteMode) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = SavedStateCreator()
        }
    }
}
