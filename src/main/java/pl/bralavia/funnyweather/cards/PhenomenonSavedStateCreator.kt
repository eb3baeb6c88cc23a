/*
 * Rebuilds PhenomenonCard.SavedState from a parcel. It reads the nested state with the SavedState
 * class's own loader, or with the application's loader when that is null.
 */
package pl.bralavia.funnyweather.cards

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.support.LApplication

class PhenomenonSavedStateCreator : Parcelable.Creator<PhenomenonCard.SavedState> {
    override fun createFromParcel(source: Parcel): PhenomenonCard.SavedState {
        return PhenomenonCard.SavedState(source,
                kotlin.run {
                    val loader = PhenomenonCard.SavedState::class.java.classLoader
                    // Class.getClassLoader returns null for classes from the bootstrap loader,
                    // which is why the fallback exists.
                    if (loader != null) loader
                    else LApplication.instance.classLoader
                })
    }

    override fun newArray(size: Int): Array<PhenomenonCard.SavedState?> {
        return arrayOfNulls(size)
    }
}
