/*
 * Rebuilds LListPreference.SavedState from a Parcel and creates null-filled arrays of it for
 * Android's Parcelable machinery.
 */
package pl.bralavia.funnyweather.support

import android.os.Parcel
import android.os.Parcelable

class ListPreferenceSavedStateCreator : Parcelable.Creator<LListPreference.SavedState> {
    override fun createFromParcel(inParcel: Parcel): LListPreference.SavedState = LListPreference.SavedState(inParcel)
    override fun newArray(size: Int): Array<LListPreference.SavedState?> = arrayOfNulls(size)
}
