/*
 * Lists the time granularities of weather data (current, hourly, daily and an unknown fallback),
 * each with a string key and an optional time matcher. The key serves as code, key and toString
 * text. Hourly and daily constants compute a timestamp offset from now by adjusting a Calendar the
 * caller supplies; the other constants return the current time. Across a Parcel, a constant
 * travels as its ordinal and is restored by indexing a cached values array.
 */
package pl.bralavia.funnyweather.weatherdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import pl.bralavia.funnyweather.common.CodeHolder;
import pl.bralavia.funnyweather.common.TemperatureAccessors;
import pl.bralavia.funnyweather.time.CalendarUtils;
import pl.bralavia.funnyweather.sorting.HourlySorter;
import pl.bralavia.funnyweather.aggregation.Aggregations;
import pl.bralavia.funnyweather.serial.VersionedSerial;
import pl.bralavia.funnyweather.utils.ParcelableEnum;

public enum TimeType implements CodeHolder, VersionedSerial, ParcelableEnum<TimeType>, Parcelable
{
	CURRENT(
			"current",
			Aggregations.CURRENT_TIME_MATCHER),
	HOURLY(
			"hourly",
			TemperatureAccessors.HOURLY_TIME_MATCHER){
		@Override
		public long generateTime(int hoursAfterNow, Calendar time) {
			CalendarUtils.setTime(time, null, System.currentTimeMillis());
			// This changes the caller's calendar in place; a negative offset moves back, so -2
			// gives two hours ago.
			time.add(Calendar.HOUR_OF_DAY, hoursAfterNow);
			return time.getTimeInMillis();
		}
		@Override
		public String getKey(){
			return getCode();
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(getThis().ordinal());
		}
	},
	DAILY(
			"daily",
			HourlySorter.DAILY_TIME_MATCHER){
		@Override
		public long generateTime(int daysAfterNow, Calendar time) {
			CalendarUtils.setTime(time, null, System.currentTimeMillis());
			// Calendar.add rolls over into larger fields, so December 31 plus one day becomes
			// January 1 of the next year.
			time.add(Calendar.DAY_OF_YEAR, daysAfterNow);
			return time.getTimeInMillis();
		}
		@Override
		public String getKey(){
			return getCode();
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(getThis().ordinal());
		}
	},
	UNKNOWN(
			"unknown",
			null);

	public final String mKey;
	/**
	 * This is null only for UNKNOWN, and getTimeMatcher throws instead of returning null.
	 */
	private final WeatherDataBundle.TimeMatcher mTimeMatcher;

	TimeType(String key, WeatherDataBundle.TimeMatcher matcher){
		mKey = key;
		mTimeMatcher = matcher;
	}

	/**
	 * CURRENT and UNKNOWN use this default, which ignores both arguments and leaves the calendar
	 * untouched.
	 */
	public long generateTime(int hoursAfterNow, Calendar time){
		return System.currentTimeMillis();
	}

	@Override
	public String	getCode() {
		return mKey;
	}

	public String getKey(){
		return getCode();
	}

	public WeatherDataBundle.TimeMatcher getTimeMatcher() {
		if(mTimeMatcher != null){
			return mTimeMatcher;
		}
		throw new IllegalStateException(
				"No time matcher for time type: " + mKey);
	}

	@Override
	public String toString() {
		return mKey;
	}

	/// Parcelable ////
	public static final TimeType[] VALUES = values();
	public static final Parcelable.Creator<TimeType> CREATOR =
			new Parcelable.Creator<TimeType>()
			{
				@Override public TimeType createFromParcel(Parcel source) {
					// The ordinal is used directly as an index, so reordering or inserting
					// constants changes what existing parcels decode to.
					return VALUES[source.readInt()];
				}
				@Override public TimeType[] newArray(int size) {
					return new TimeType[size];
				}
			};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getThis().ordinal());
	}

	@Override
	public String getSerialName() {
		return "TimeType";
	}

	@Override
	public long getSerialVersion() {
		return 1L;
	}

	@Override
	public TimeType getThis() {
		return this;
	}
}
