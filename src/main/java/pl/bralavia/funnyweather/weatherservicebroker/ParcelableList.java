/*
 * Wraps a fixed array of Parcelable items as a read-only List that can itself be written to and
 * read back from an Android Parcel. Instances are built from an array, a List or an empty typed
 * array, or rebuilt from a parcel through CREATOR; size and get read the backing array directly,
 * and writeToParcel writes that array for the Parcel constructor to read.
 */
package pl.bralavia.funnyweather.weatherservicebroker;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ParcelableList<T extends Parcelable>
        extends AbstractList<T>
        implements Parcelable {

    public static final Creator<ParcelableList<?>> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel in) { return new ParcelableList(in); }
        public final Object[] newArray(int size) { return new ParcelableList[size]; }
    };
    public final T[] items;
    public final transient int count;

    public ParcelableList(Class<T> elementType)
    {
        this.items = (T[]) Array.newInstance(elementType, 0);
        this.count = 0;
    }

    public ParcelableList(T[] items)
    {
        this.items = items;
        this.count = items.length;
    }

    public ParcelableList(List<T> items, Class<T> elementType)
    {
        this.count = items.size();
        // Passing a presized array of elementType makes the backing array's runtime type match T.
        this.items = items.toArray((T[]) Array.newInstance(elementType, this.count));
    }

    @SuppressWarnings("unchecked")
    public ParcelableList(Parcel in)
    {
        // Reads the array written by writeToParcel, resolving element classes with this class's
        // loader; a null array fails at requireNonNull.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        Objects.requireNonNull(parcelables);
        this.items = (T[]) parcelables;
        this.count = this.items.length;
    }

    @Override
    public final int size()
    {
        return this.count;
    }

    @Override
    public final T get(int index)
    {
        return this.items[index];
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeParcelableArray(this.items, flags);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final Object[] toArray() {
        return Arrays.copyOf(this.items, this.items.length);
    }

    @Override
    public final Object[] toArray(Object[] a) {
        int size = a.length;
        if (size < this.items.length)
            return Arrays.copyOf(this.items, this.items.length, (Class<? extends T[]>) a.getClass());
        System.arraycopy(this.items, 0, a, 0, this.items.length);
        // With a of length 5 and 3 items, a[3] becomes null to mark the end.
        if (a.length > this.items.length)
            a[this.items.length] = null;
        return a;
    }
}
