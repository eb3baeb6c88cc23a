/*
 * Parcelable creator for the stateless OrRegister login request. Reading a parcel consumes no data
 * and yields the shared object, and newArray returns an array whose slots are all null.
 */
package pl.bralavia.funnyweather.support;

import android.os.Parcel;
import android.os.Parcelable;

public final class OrRegisterCreator implements Parcelable.Creator<RegistrationActivity.Request.Login.OrRegister> {

    // Stateless request: every parcel maps to the single instance
    @Override
    public RegistrationActivity.Request.Login.OrRegister createFromParcel(Parcel source) {
        return RegistrationActivity.Request.Login.OrRegister.INSTANCE;
    }

    @Override
    public RegistrationActivity.Request.Login.OrRegister[] newArray(int size) {
        return new RegistrationActivity.Request.Login.OrRegister[size];
    }
}
