/*
 * Chart entry holding a float x, an int y and an optional marker payload, which can be rebuilt
 * from a Parcel through CREATOR.
 */
package pl.bralavia.funnyweather.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.data.Entry;

import compat.ParcelableCompat;

import creators.LEntryCreator;

import pl.bralavia.funnyweather.b.AppContextHolder;

@SuppressWarnings("ComparableType")
public class LEntry extends Entry {

    public LEntry(float x, int y, @Nullable ChartMarkerView.Payload data) {
        super(x, y, data);
    }


    public LEntry(Parcel in) {
        // Reads x, then y, then a flag; only a flag of 1 means a payload follows, loaded with the
        // app context class loader.
        super(in.readFloat(), in.readInt(),
                in.readInt() == 1 ? ParcelableCompat.readParcelable(in, Parcelable.class, AppContextHolder.getAppContext().getClassLoader()) : null
        );
    }

    public static final Creator<LEntry> CREATOR = new LEntryCreator(18);

}
