/*
 * Rebuilds a ChangeCredential from a parcel in a fixed order: an int ordinal into
 * CredentialType.entries, a required string, then a nullable string.
 */
package pl.bralavia.funnyweather.support

import android.os.Parcel
import android.os.Parcelable

internal class ChangeCredentialCreator : Parcelable.Creator<RegistrationActivity.Request.ChangeCredential> {

    /**
     * An out-of-range ordinal throws IndexOutOfBoundsException, and a null first string throws
     * NullPointerException.
     */
    override fun createFromParcel(source: Parcel): RegistrationActivity.Request.ChangeCredential {
        return RegistrationActivity.Request.ChangeCredential(
            CredentialType.entries[source.readInt()],
            source.readString()!!,
            source.readString()
        )
    }

    override fun newArray(size: Int): Array<RegistrationActivity.Request.ChangeCredential?> {
        return arrayOfNulls(size)
    }

}
