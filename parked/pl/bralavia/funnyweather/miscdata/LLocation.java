/*
 * Holds a geographic point with a time, a place name and a country code. It carries these through
 * Android Parcels, the legacy SerialInput stream, the keyed SerialReaderSource/SerialWriter form,
 * and JSON or LSON through the serializers. Each format reads and writes latitude, longitude,
 * time, name and country, in the same order or under the same keys. Equality and hashing look only
 * at coordinates rounded to a 0.02 degree grid, so time, name and country never affect them.
 * Country is uppercased by setCountry and by the legacy reader, but not by the Parcel or keyed
 * readers.
 */
package pl.bralavia.funnyweather.miscdata;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONObject;

import pl.bralavia.funnyweather.b.LException;
import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException;
import pl.bralavia.funnyweather.data.SerialFormats;
import logging.LogLevel;
import pl.bralavia.funnyweather.errors.ErrorLog;
import pl.bralavia.funnyweather.json.JsonSerializer;
import pl.bralavia.funnyweather.legacyserial.SerialInput;
import pl.bralavia.funnyweather.legacyserial.SerialValue;
import pl.bralavia.funnyweather.lson.LsonSerializer;
import pl.bralavia.funnyweather.lson.SerialObject;
import pl.bralavia.funnyweather.lson.SerialReaderSource;
import pl.bralavia.funnyweather.lson.SerialWriter;
import pl.bralavia.funnyweather.misc.SerialFallbacks;
import pl.bralavia.funnyweather.util.TimeFormat;

public class LLocation implements SerialValue, Parcelable, SerialObject {
	public String name;
	public String country;

	public LLocation( double latitude, double longitude, long time ) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public static LLocation fromLocation( Location l ) {
		return new LLocation(l.getLatitude(), l.getLongitude(), l.getTime());
	}

	/**
	 * Returns null for null input. It also returns null when JsonSerializer throws LException;
	 * that failure is logged as BROKEN_DATA, not thrown.
	 */
	public static LLocation deserialize( String lstr ) {
		if(lstr == null) return null;

		try{
			return (LLocation) JsonSerializer.deserialize(lstr, SerialFormats.DEFAULT, SerialFallbacks.DEFAULT);
		}catch(LException e) {ErrorLog.log(LogLevel.BROKEN_DATA, "LLocation", "deserialize: ", e);}

		return null;
	}

	public boolean isInvalid() {
		// The bounds are inclusive, so latitude 90.0 and longitude -180.0 pass. The exact point
		// 0,0 is rejected as well.
		return (latitude < -90.0  ||  latitude > 90.0) || (longitude < -180.0 || longitude > 180.0)
				|| (latitude == 0.0 && longitude == 0.0);
	}


	public String longitudeToString() {
		return Double.toString(longitude);
	}

	public String latitudeToString() {
		return Double.toString(latitude);
	}


	public long time;
	public double latitude;
	public double longitude;

	public LLocation() {}

	/**
	 * The keys must match those in writeSerialData. Unlike readSerialData, this reader stores
	 * country exactly as read.
	 */
	public LLocation( SerialReaderSource r ) {
		latitude = r.getDouble("lat");
		longitude = r.getDouble("lon");
		time = r.getLong("time");
		name = r.getString("name");
		country = r.getString("country");
	}

	public LLocation( Parcel source ) {
		latitude = source.readDouble();
		longitude = source.readDouble();
		time = source.readLong();
		name = source.readString();
		country = source.readString();
	}

	@Override
	public void writeSerialData( SerialWriter w ) {
		w.putDouble("lat", latitude);
		w.putDouble("lon", longitude);
		w.putLong("time", time);
		w.putString("name", name);
		w.putString("country", country);
	}

	@Override
	public void readSerialData( SerialInput d ) throws MalformedSerializedDataException {
		latitude = d.readDouble();
		longitude = d.readDouble();
		time = d.readLong();
		name = d.readString();
		try {
			country = d.readString();
			if(country != null) country = country.toUpperCase();
		}catch(MalformedSerializedDataException ignore) {}
	}

	@Override
	public String toString() {
		return "LLocation{"
				+ "lat="
				+ latitude
				+ ", lon="
				+ longitude
				+ ", time="
				+ TimeFormat.format(time)
				+ ", name='"
				+ name
				+ '\''
				+ ", country='"
				+ country
				+ '\''
				+ '}';
	}

	// Snaps a coordinate to a 0.02 degree grid, so that nearby points compare equal
	public static double roundCoordinate( double a ) {
		// Example: 52.2297 × 50 = 2611.485, which rounds to 2611 and gives 52.22.
		return Math.round(a * 50.0) / 50.0;
	}

	public float distanceTo2( LLocation otherLocation ) {
		// Converts both points to android.location.Location and returns its distance in metres.
		// Only the coordinates and time are carried over, not name or country.
		return toAndroidLocation().distanceTo(otherLocation.toAndroidLocation());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Write order must match the Parcel constructor, which reads the fields back in the same
		// sequence.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeLong(time);
		dest.writeString(name);
		dest.writeString(country);
	}

	public Location toAndroidLocation() {
		// The Location is created without a provider name.
		final Location location = new Location((String) null);
		location.setTime(time);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public void setCountry( String c ) {
		if(c == null) {
			this.country = null;
		}else{
			this.country = c.toUpperCase();
		}
	}

	public void copyFrom( LLocation other ) {
		// Copies all five fields from other, which must not be null. The copy constructor relies
		// on this.
		latitude = other.latitude;
		longitude = other.longitude;
		time = other.time;
		this.name = other.name;
		country = other.country;
	}

	public LLocation( LLocation src ) {
		copyFrom(src);
	}

	@Override
	public String getSerialName() {
		return "LLocation";
	}


	@Override
	public long getSerialVersion() {
		return 1;
	}

	public static final Creator<LLocation> CREATOR = new Creator<LLocation>() {
		@Override
		public LLocation createFromParcel( Parcel source ) {
			return new LLocation(source);
		}

		@Override
		public LLocation[] newArray( int size ) {
			return new LLocation[size];
		}
	};

	@Override
	public boolean equals( Object o ) {
		if(this == o) return true;
		if(!(o instanceof LLocation)) return false;

		LLocation location = (LLocation) o;
		// Only the rounded coordinates count. For example, 52.2297 and 52.225 both round to 52.22
		// and compare equal. hashCode uses the same rounding, so equal objects share a hash.
		return Double.compare(roundCoordinate(location.latitude), roundCoordinate(latitude)) == 0 && Double.compare(
				roundCoordinate(location.longitude),
				roundCoordinate(longitude)) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(roundCoordinate(latitude), roundCoordinate(longitude));
	}

	@Override
	public JSONObject serializeToJsonObject() {
		return JsonSerializer.toJsonObject(this);
	}

	@Override
	public String toLson() {
		return LsonSerializer.toLson(this);
	}
}
