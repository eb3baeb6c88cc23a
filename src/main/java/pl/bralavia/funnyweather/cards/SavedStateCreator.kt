/*
 * Creator for AbstractTimeCard.SavedState that always reads with the class loader ClassLoaders
 * returns for SavedState, rather than passing null.
 */
package pl.bralavia.funnyweather.cards

import android.os.Parcel
import android.os.Parcelable
import app.util3.ClassLoaders

internal class SavedStateCreator : Parcelable.Creator<AbstractTimeCard.SavedState> {

    override fun createFromParcel(source: Parcel): AbstractTimeCard.SavedState {
        return AbstractTimeCard.SavedState(source, ClassLoaders.classLoaderOf(AbstractTimeCard.SavedState::class.java))
    }

    override fun newArray(size: Int): Array<AbstractTimeCard.SavedState?> {
        return arrayOfNulls(size)
    }

}
