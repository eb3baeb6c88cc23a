// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.data;

import android.os.Parcel;
import android.os.Parcelable;

/** One value at an x index; NaN values leave a gap in the line. */
public class Entry implements Parcelable {
    private float val;
    private int xIndex;
    private Object data;

    public Entry() {}

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public Entry(float val, int xIndex, Object data) {
        this(val, xIndex);
        this.data = data;
    }

    public float getVal() { return val; }

    public void setVal(float val) { this.val = val; }

    public int getXIndex() { return xIndex; }

    public void setXIndex(int xIndex) { this.xIndex = xIndex; }

    public Object getData() { return data; }

    public void setData(Object data) { this.data = data; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(val);
        dest.writeInt(xIndex);
    }

    @Override public String toString() { return "Entry, xIndex: " + xIndex + " val: " + val; }
}
