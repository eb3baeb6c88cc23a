/*
 * Holds one immutable snapshot of weather station readings and passes it across Android Parcels.
 * The Parcel constructor reads fields in exactly the order that writeToParcel writes them, so both
 * sequences must change together. CREATOR rebuilds instances through that constructor.
 */
package pl.bralavia.weatherstationclient.api;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentWeatherData implements Parcelable
{
	public final double temperature;
	public final double pressure;
	public final double humidity;
	public final double windSpeed;
	public final int windDirection;
	public final long timestamp;
	public final String stationName;
	public final String stationId;
	public final double dewPoint;

	/**
	 * A Parcel carries no field names. Reading out of order would silently put values into the
	 * wrong fields; for example, swapping the pressure and humidity reads would swap their values.
	 */
	public CurrentWeatherData(Parcel in) {
		temperature = in.readDouble();
		pressure = in.readDouble();
		humidity = in.readDouble();
		windSpeed = in.readDouble();
		windDirection = in.readInt();
		timestamp = in.readLong();
		// Parcel string methods accept and return null, so a station name or id may be null here.
		stationName = in.readString();
		stationId = in.readString();
		dewPoint = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(temperature);
		dest.writeDouble(pressure);
		dest.writeDouble(humidity);
		dest.writeDouble(windSpeed);
		dest.writeInt(windDirection);
		dest.writeLong(timestamp);
		dest.writeString(stationName);
		dest.writeString(stationId);
		dest.writeDouble(dewPoint);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CurrentWeatherData> CREATOR =
			new Parcelable.Creator<CurrentWeatherData>()
	{
		@Override
		public CurrentWeatherData createFromParcel(Parcel parcel) {
			return new CurrentWeatherData( parcel );
		}

		@Override
		public CurrentWeatherData[] newArray(int i) {
			return new CurrentWeatherData[i];
		}
	};
}
