/*
 * A Parcelable holder for one Bundle, which is the only content written to and read from the
 * parcel.
 */
package pl.bralavia.funnyweather.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ApiData implements Parcelable {
    public Bundle bundle;
    public ApiData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    private ApiData(Parcel in) {
        // Read with ApiData's own class loader so Parcelable values inside the bundle can be
        // resolved; a bundle written as null reads back as null.
        bundle = in.readBundle(getClass().getClassLoader());
    }
    public static final Parcelable.Creator<ApiData> CREATOR
            = new Parcelable.Creator<ApiData>() {
        public ApiData createFromParcel(Parcel in) {
            return new ApiData(in);
        }

        public ApiData[] newArray(int size) {
            return new ApiData[size];
        }
    };
}
