/*
 * Holds one geographic fix: latitude, longitude, timestamp, an optional name and a country code.
 * It converts that fix to and from an Android Location, a Parcel and the lserial text format. The
 * Parcel path and the lserial path each write the fields in a fixed order, and the matching reader
 * must follow it. Equality and hashing both round coordinates to a 0.02-degree grid and ignore
 * time, name and country, so nearby fixes compare equal. A nested helper pairs a ComponentInfo
 * with an expected name.
 */
package pl.bralavia.funnyweather.data;

import android.content.pm.ComponentInfo;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import pl.bralavia.funnyweather.LocationNameResolver;
import pl.bralavia.funnyweather.b.UnreachableStatementError;
import pl.bralavia.funnyweather.iab.IabData;
import pl.bralavia.funnyweather.llog.utils.TimeFormatter;
import pl.bralavia.funnyweather.v6.DebugLog;
import pl.bralavia.lserial.Deserializer;
import pl.bralavia.lserial.MalformedSerializedDataException;
import pl.bralavia.lserial.SerialEntity;
import pl.bralavia.lserial.SerialReader;
import pl.bralavia.lserial.SerialWriter;
import pl.bralavia.lserial.Serializer;

public class LLocation implements SerialEntity, Parcelable, Cloneable {

	/**
	 * The name may be left unset; getName tries to fill it lazily, while getRawName returns it as
	 * is.
	 */
	private String name;
	private long time;
	private double latitude;
	private double longitude;
	/**
	 * The country code is upper-cased when it arrives through setCountry or readSerialData.
	 */
	private String country;


	public double getLatitude(){
		return latitude;
	}
	public double getLongitude(){
		return longitude;
	}
	public String getLongitudeString(){
		return Double.toString(longitude);
	}
	public String getLatitudeString(){
		return Double.toString(latitude);
	}



	// true when the coordinates are out of range or both exactly zero
	public boolean isInvalid() {
		return !(!((latitude < -90d) || (latitude > 90d)) && (
			!((longitude < -180d) || (longitude > 180d)) &&
				!(latitude == 0 && longitude == 0)));
	}

	/**
	 * Distance in metres, as reported by Location.distanceTo on two copies built by toLocation.
	 */
	public float distanceTo2(LLocation l) {
		return toLocation().distanceTo(l.toLocation());
	}


	public LLocation(double latitude, double longitude, long timestamp) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = timestamp;
	}
	public IabData getIabData() {
		return (IabData) getCountryObject();
	}
	private Object getCountryObject(){
		return this.country;
	}

	public LLocation(LLocation loc){
		copyFrom(loc);
	}
	public boolean isPolish() {
		return "PL".equals(country);
	}
	public void copyFrom(LLocation l) {
		latitude = l.latitude;
		longitude = l.longitude;
		time = l.time;
		name = l.name;
		country = l.country;
	}

	public static LLocation fromLocation(Location androidLocation) {
		return new LLocation(
			androidLocation.getLatitude(),
			androidLocation.getLongitude(),
			androidLocation.getTime()
		);
	}

	public long getTime() {
		return time;
	}

	/**
	 * Returns the stored name when it is non-empty; otherwise it calls LocationNameResolver and
	 * returns whatever the field holds afterwards, which can still be null or empty.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(name)) return name;
		else {
			LocationNameResolver.resolve(this, false);
			return name;
		}
	}
	/**
	 * Sets the name in place and returns this same instance, so calls can be chained.
	 */
	public LLocation withName(String name){
		this.name = name;
		return this;
	}
	public String getRawName(){
		return name;
	}

	public void setCountry(String country) {
		if (country == null) this.country = null;
		else this.country = country.toUpperCase();
	}
	public void setLatitude(double lat) {
		latitude = lat;
	}
	public void setLongitude(double lon) {
		longitude = lon;
	}
	public Location toLocation() {
		// The provider string is left null; only time, latitude and longitude are carried over.
		final Location location = new Location((String) null);
		location.setTime(time);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	public LLocation() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: latitude, longitude, time, name,
	 * country.
	 */
	private LLocation(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		time = in.readLong();
		name = in.readString();
		country = in.readString();
	}

	/**
	 * Returns null for null input, and also for malformed data after logging it, so callers need a
	 * null check.
	 */
	public static LLocation deserialize(String loc) {
		if (loc == null) return null;

		final LLocation location = new LLocation();
		try {
			Deserializer.deserialize(loc, location, false);
		}
		catch (MalformedSerializedDataException e) {
			DebugLog.logException("LLocation", "deserialize: ", e);
			return null;
		}
		return location;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeLong(time);
		dest.writeString(name);
		dest.writeString(country);
	}

	@Override
	public LLocation clone() {
		try {
			// A shallow copy is enough because every field is a primitive or an immutable String.
			return (LLocation) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new UnreachableStatementError(e);
		}
	}

	public boolean isFarFrom(LLocation loc) {
		if (loc == null) return false;
		// True only beyond 65536 metres; a null location counts as not far.
		return distanceTo2(loc) > 65536.0F;
	}

	public boolean isNewerThan(LLocation location) {
		// A null location counts as older, so any fix is newer than none; equal times give false.
		return location == null || this.time > location.time;
	}

	@Override
	public boolean equals(Object another) {
		if (this == another) return true;
		if (!(another instanceof LLocation)) return false;

		final LLocation lLocation = (LLocation) another;
		// Compares only the rounded coordinates, which matches hashCode, so equal objects hash
		// alike.
		return Double.compare(roundCoordinate(lLocation.latitude), roundCoordinate(latitude)) == 0 &&
			Double.compare(roundCoordinate(lLocation.longitude), roundCoordinate(longitude)) == 0;
	}

	private static double roundCoordinate(double what) {
		// Snaps to the nearest multiple of 0.02. For example, 52.231 times 50 is 2611.55, which
		// rounds to 2612 and gives 52.24. By contrast, 52.229 gives 2611.45, which rounds to 2611
		// and gives 52.22.
		return Math.round(what * 50d) / 50d; // 0.02
	}

	@Override
	public int hashCode() {
		return Objects.hash(
			roundCoordinate(latitude),
			roundCoordinate(longitude)
		);
	}


	@Override
	public String toString() {
		return "LLocation{" +
			"lat=" + latitude +
			", lon=" + longitude +
			", time=" + TimeFormatter.format(time) +
			", name='" + name + '\'' +
			", country='" + country + '\'' +
			'}';
	}

	public String getCountry() {
		return country;
	}

	@Override
	public void writeSerialData(SerialWriter writer) {
		writer.write(latitude);
		writer.write(longitude);
		writer.write(time);
		writer.write(name);
		writer.write(country);
	}

	@Override
	public void readSerialData(SerialReader reader) throws MalformedSerializedDataException {
		latitude = reader.readDouble();
		longitude = reader.readDouble();
		time = reader.readLong();
		name = reader.readString();

		// A failure while reading country is swallowed, so data that ends after the name still
		// loads and country keeps its previous value.
		try {
			country = reader.readString();
			if (country != null)
				country = country.toUpperCase();
		}
		catch (MalformedSerializedDataException ignore) {
			// the country is optional
		}
	}

	@Override
	public String getSerialName() {
		return "LLocation";
	}

	@Override
	public long getSerialVersion() {
		return 1;
	}

	@Override
	public String serialize() {
		return Serializer.serialize(this);
	}

	public static final Creator<LLocation> CREATOR = new Creator<LLocation>() {
		@Override
		public LLocation createFromParcel(Parcel in) {
			return new LLocation(in);
		}

		@Override
		public LLocation[] newArray(int size) {
			return new LLocation[size];
		}
	};

	/**
	 * Pairs a ComponentInfo with an expected class name. hasExpectedName compares that name with
	 * componentInfo.name and throws if the expected name is null.
	 */
	public static class ComponentFilter {

		private final ComponentInfo  componentInfo;
		private final String expectedName;

		public ComponentFilter(ComponentInfo componentInfo,  String expectedName) {
			this.componentInfo = componentInfo;
			this.expectedName = expectedName;
		}

		public boolean hasExpectedName() {
			return expectedName.equals(componentInfo.name);
		}

		public boolean isEnabled() {
			return componentInfo.isEnabled();
		}
	}
}
