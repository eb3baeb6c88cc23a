/*
 * Rebuilds LTwoStatePreference saved state from a parcel and allocates null-filled arrays of it,
 * as Parcelable.Creator requires.
 */
package pl.bralavia.funnyweather.support

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator2 : Parcelable.Creator<LTwoStatePreference.SavedState> {
	override fun createFromParcel(parcel: Parcel) = LTwoStatePreference.SavedState(parcel)
	override fun newArray(size: Int) = arrayOfNulls<LTwoStatePreference.SavedState>(size)
}
