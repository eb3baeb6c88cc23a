/*
 * Parcelable type for self-typed enums, whose getThis returns the type parameter T.
 */
package pl.bralavia.funnyweather.utils;

import android.os.Parcelable;

public interface ParcelableEnum<T extends Enum<T> & ParcelableEnum<T>> extends Parcelable {
    T getThis();
}
