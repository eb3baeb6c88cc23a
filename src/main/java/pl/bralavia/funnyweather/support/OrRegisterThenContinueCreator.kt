/*
 * Rebuilds an OrRegisterThenContinue request from a parcel that holds one typed Phrase, which is
 * read with Phrase.CREATOR.
 */
package pl.bralavia.funnyweather.support

import android.os.Parcel
import android.os.Parcelable
import pl.bralavia.funnyweather.textmanagers.Phrase

internal class OrRegisterThenContinueCreator : Parcelable.Creator<RegistrationActivity.Request.Login.OrRegisterThenContinue> {

    override fun createFromParcel(source: Parcel): RegistrationActivity.Request.Login.OrRegisterThenContinue {
        // When the typed object is absent readTypedObject yields null, and the !! then throws
        // NullPointerException.
        return RegistrationActivity.Request.Login.OrRegisterThenContinue(
            source.readTypedObject(Phrase.CREATOR)!!
        )
    }

    override fun newArray(size: Int): Array<RegistrationActivity.Request.Login.OrRegisterThenContinue?> {
        return arrayOfNulls(size)
    }

}
