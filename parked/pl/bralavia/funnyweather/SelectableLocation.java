/*
 * Lists the current-location slot and seven saved-city slots. Each slot carries the pref key for
 * its name, the file holding its weather data and the pref key for its last sync time. The ordinal
 * serves as the integer id through fromInt and fromIntOrNull, and the name pref key is the code.
 * ParcelHelper writes it to a parcel and EnumCreator rebuilds it.
 */
package pl.bralavia.funnyweather;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import pl.bralavia.commons.ParcelableEnum;
import pl.bralavia.funnyweather.de.EnumCreator;
import pl.bralavia.funnyweather.de.ParcelHelper;
import pl.bralavia.funnyweather.ee.SerialEnum;
import reporting.ErrorReporter;

public enum SelectableLocation implements ParcelableEnum<SelectableLocation>, SerialEnum {
	CURRENT_LOCATION("current_llocation", "weather.json", "new_lastsync_accurate"),
	LOCATION_1("city1_llocation", "weather1.json", "new_lastsync_accurate1"),
	LOCATION_2("city2_llocation", "weather2.json", "new_lastsync_accurate2"),
	LOCATION_3("city3_llocation", "weather3.json", "new_lastsync_accurate3"),
	LOCATION_4("city4_llocation", "weather4.json", "new_lastsync_accurate4"),
	LOCATION_5("city5_llocation", "weather5.json", "new_lastsync_accurate5"),
	LOCATION_6("city6_llocation", "weather6.json", "new_lastsync_accurate6"),
	LOCATION_7("city7_llocation", "weather7.json", "new_lastsync_accurate7");

	public final String mLocNamePrefKey;
	public final String mLastSyncPrefKey;
	public final String mWeatherFileName;

	/**
	 * The arguments come in the order name key, weather file, last-sync key, which differs from
	 * the field order.
	 */
	SelectableLocation(String locNamePrefKey, String weatherFileName, String lastSyncPrefKey) {
		this.mLocNamePrefKey = locNamePrefKey;
		this.mLastSyncPrefKey = lastSyncPrefKey;
		this.mWeatherFileName = weatherFileName;
	}

	/**
	 * Example: LOCATION_1 yields "city1_llocation".
	 */
	@Override public String getCode() {
		return mLocNamePrefKey;
	}
	public String getKey() {
		return getCode();
	}

	/**
	 * Ids outside 0 to 7 (for example -1 or 8) are reported and fall back to CURRENT_LOCATION,
	 * whereas fromIntOrNull returns null.
	 */
	public static SelectableLocation fromInt(int from) {
		SelectableLocation[] v = values();
		if(from < 0 || from >= v.length) {
			ErrorReporter.report(new IllegalArgumentException("Invalid Location id: " + from));
			return CURRENT_LOCATION;
		}
		return v[from];
	}
	public static SelectableLocation fromIntOrNull(int from) {
		SelectableLocation[] v = values();
		if(from < 0 || from >= v.length) {
			ErrorReporter.report(new IllegalArgumentException("Invalid Location id: " + from));
			return null;
		}
		return v[from];
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		ParcelHelper.writeEnum(this, parcel);
	}

	@Keep
	public static final Parcelable.Creator<SelectableLocation> CREATOR = new EnumCreator<>(values(), SelectableLocation[]::new);
	@Override public SelectableLocation getThis() {
		return this;
	}

	@Override public String getSerialName() {
		return "SelectableLocation";
	}
	/**
	 * Version 1, reported with the serial name "SelectableLocation".
	 */
	@Override public long getSerialVersion() {
		return 1L;
	}
}
