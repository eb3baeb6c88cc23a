/*
 * Requires Parcelable enums to expose getThis, typed as the enum itself.
 */
package pl.bralavia.commons;

import android.os.Parcelable;

public interface ParcelableEnum<T extends Enum<T> & ParcelableEnum<T>> extends Parcelable {
    T getThis();
}
