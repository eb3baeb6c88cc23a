/*
 * Rebuilds NotificationSwitchPreference.SavedState objects from a Parcel for the Parcelable
 * framework, passing SavedState's own class loader, and creates null-filled arrays of the
 * requested size.
 */
package pl.bralavia.funnyweather.support

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator : Parcelable.Creator<NotificationSwitchPreference.SavedState> {
    override fun createFromParcel(parcel: Parcel): NotificationSwitchPreference.SavedState {
        return NotificationSwitchPreference.SavedState(
            parcel,
            NotificationSwitchPreference.SavedState::class.java.classLoader,
        )
    }

    override fun newArray(size: Int): Array<NotificationSwitchPreference.SavedState?> {
        return arrayOfNulls<NotificationSwitchPreference.SavedState?>(size)
    }
}
