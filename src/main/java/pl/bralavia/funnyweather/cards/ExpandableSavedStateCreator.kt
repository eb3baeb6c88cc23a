/*
 * Recreates ExpandableWeatherCard.SavedState from a parcel and is what SavedState exposes as its
 * CREATOR. It passes a class loader from ClassLoaders for reading the nested super state.
 */
package pl.bralavia.funnyweather.cards

import android.os.Parcel
import android.os.Parcelable
import app.util3.ClassLoaders

class ExpandableSavedStateCreator : Parcelable.Creator<ExpandableWeatherCard.SavedState> {
    override fun createFromParcel(source: Parcel): ExpandableWeatherCard.SavedState {
        return ExpandableWeatherCard.SavedState(
                source,
                ClassLoaders.classLoaderOf(ExpandableWeatherCard.SavedState::class.java)
        )
    }

    override fun newArray(size: Int): Array<ExpandableWeatherCard.SavedState?> {
        // The array holds nulls only, as Parcelable.Creator expects from newArray.
        return arrayOfNulls(size)
    }
}
