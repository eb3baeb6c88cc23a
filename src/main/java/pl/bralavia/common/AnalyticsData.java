/*
 * Carries one analytics event (a screen-hit flag, an action and a label) in two forms: as an
 * Android Parcel through CREATOR and writeToParcel, and as Java-serialized bytes through serialize
 * and deserialize. The fields are final and set once, by the public constructor or the Parcel
 * constructor. Each write path and its read path must agree on field order.
 */
package pl.bralavia.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class AnalyticsData implements Parcelable, Serializable {
    public static final Creator<AnalyticsData> CREATOR = new Creator<AnalyticsData>() {
        @Override
        public AnalyticsData createFromParcel(Parcel in) {
            return new AnalyticsData(in);
        }

        @Override
        public AnalyticsData[] newArray(int size) {
            return new AnalyticsData[size];
        }
    };
    /**
     * Fixed so bytes from serialize still match this class after recompiling; a mismatch makes
     * deserialize throw InvalidClassException.
     */
    private static final long serialVersionUID = 1697869897151829670L;
    private final String action;
    private final boolean isScreenHit;
    private final String label;

    public AnalyticsData(boolean isScreenHit, String action, String label) {
        this.isScreenHit = isScreenHit;
        this.action = action;
        this.label = label;
    }

    /**
     * Reads in the order writeToParcel writes: the flag byte, then a two-element array holding
     * action then label. Any nonzero byte counts as true.
     */
    private AnalyticsData(Parcel in) {
        boolean screenHit = false;
        if (in.readByte() != (byte) 0) {
            screenHit = true;
        }
        this.isScreenHit = screenHit;
        // readStringArray fills a caller-sized array, so the length must equal the two strings
        // written.
        String[] array = new String[2];
        in.readStringArray(array);
        this.action = array[0];
        this.label = array[1];
    }

    public String getAction() {
        return this.action;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isScreenHit() {
        return this.isScreenHit;
    }

    @SuppressLint({"NewApi"})
    public static AnalyticsData deserialize(byte[] serializedData) throws IOException, ClassNotFoundException {
        if (serializedData == null || serializedData.length == 0) {
            throw new IOException("No serialized data. The byte[] serializedData is either null or zero-sized!");
        }
        try (ByteArrayInputStream buffer = new ByteArrayInputStream(serializedData);
             ObjectInputStream in = new ObjectInputStream(buffer) {
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     String name = desc.getName();
                     // Each class named in the stream is checked before loading, so a stream
                     // naming java.util.HashMap, for example, throws here instead of being
                     // instantiated.
                     if (!AnalyticsData.class.getName().equals(name) && !String.class.getName().equals(name)) {
                         throw new InvalidClassException(name, "Unexpected class in serialized data");
                     }
                     return super.resolveClass(desc);
                 }
             }) {
            return (AnalyticsData) in.readObject();
        }
    }

    @TargetApi(19)
    public byte[] serialize() {
        // Stays null if writing fails, so callers receive null, not an exception.
        byte[] toSend = null;
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream();
             ObjectOutput out = new ObjectOutputStream(buffer)) {
            out.writeObject(this);
            toSend = buffer.toByteArray();
        } catch (IOException e) {
            Log.e("AnalyticsData", "Cannot serialize", e);
        }
        return toSend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 or 0, since the reader tests for nonzero.
        dest.writeByte((byte) (this.isScreenHit ? 1 : 0));
        dest.writeStringArray(new String[]{this.action, this.label});
    }
}
