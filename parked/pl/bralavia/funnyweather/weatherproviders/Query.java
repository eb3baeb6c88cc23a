/*
 * Describes what forecast data to request: whether to include current conditions, how many hourly
 * entries and how many days. create builds one from the configured hourly count, and instances are
 * also rebuilt from a Parcel, from positional serial input, from a keyed serial source, or by
 * copying. The Parcel writer and reader must keep the same field order (current, hours, days), as
 * must writeSerialData and readSerialData. The keys "current", "hours" and "days" are shared by
 * the serial writer and the keyed constructor.
 */
package pl.bralavia.funnyweather.weatherproviders;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException;
import pl.bralavia.funnyweather.AppPrefs;
import pl.bralavia.funnyweather.coding.SerialInput;
import pl.bralavia.funnyweather.coding.SerialValue;
import pl.bralavia.funnyweather.json.JsonSerializer;
import pl.bralavia.funnyweather.serial.LsonSerializer;
import pl.bralavia.funnyweather.serial.SerialObject;
import pl.bralavia.funnyweather.serial.SerialReaderSource;
import pl.bralavia.funnyweather.serial.SerialWriter;
import pl.bralavia.funnyweather.util.Copyable;

public class Query implements SerialValue, Parcelable, SerialObject, Copyable {
	/**
	 * Both factory methods delegate to the Parcel constructor and a typed array, through a raw
	 * Creator.
	 */
	public static final Parcelable.Creator<Query> CREATOR = new Parcelable.Creator() {
		@Override
		public final Object createFromParcel(Parcel in) {
			return new Query(in);
		}

		@Override
		public final Object[] newArray(int size) {
			return new Query[size];
		}
	};
	public       boolean    current;
	public       int        hours;
	public       int        days;

	/**
	 * Reads a byte then two ints, exactly as writeToParcel writes them; changing one side without
	 * the other corrupts the values.
	 */
	public Query(Parcel in) {
		current = in.readByte() != 0;
		hours = in.readInt();
		days = in.readInt();
	}

	/**
	 * Leaves current false and both counts 0, so isEmpty() is true.
	 */
	public Query() {}

	public static int getHourliesCount() {
		return AppPrefs.Config.HOURLIES_COUNT.get();
	}

	/**
	 * create(true, true) gives current plus HOURLIES_COUNT hours and 15 days; with hourliesDaylies
	 * false, both counts are 0.
	 */
	public static Query create(final boolean current, final boolean hourliesDaylies) {
		return new Query(current, hourliesDaylies ? getHourliesCount() : 0, hourliesDaylies ? 15 : 0);
	}

	@Override
	public final boolean equals(final @Nullable Object obj) {
		// Compares all three fields, the same ones hashCode combines, so equal queries hash alike.
		return this == obj || obj instanceof Query && this.current == ((Query) obj).current && this.hours == ((Query) obj).hours && this.days == ((Query) obj).days;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(current, hours, days);
	}

	@Override
	public final String toString() {
		return "Query{" + "mCurrent=" + this.current + ", mHours=" + this.hours + ", mDays=" + this.days + '}';
	}

	/**
	 * Counts are stored as longs; both readers cast them back to int.
	 */
	@Override
	public final void writeSerialData(final @NonNull SerialWriter writer) {
		writer.putBoolean("current", this.current);
		writer.putLong("hours", this.hours);
		writer.putLong("days", this.days);
	}

	@Override
	public final void writeToParcel(final Parcel dest, int flags) {
		dest.writeByte((byte) (current ? 1 : 0));
		dest.writeInt(hours);
		dest.writeInt(days);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Zero or negative counts count as none, so a query with current false, -1 hours and 0 days is
	 * empty.
	 */
	public final boolean isEmpty() {
		return !current && !hasHoursOrDays();
	}

	/**
	 * Reads positionally, a boolean then two longs in write order, without using the keys.
	 */
	@Override
	public final void readSerialData(final @NonNull SerialInput input) throws MalformedSerializedDataException {
		current = input.readBoolean();
		hours = (int) input.readLong();
		days = (int) input.readLong();
	}

	public final boolean hasDays() {
		return days > 0;
	}

	public final boolean hasHours() {
		return hours > 0;
	}

	/**
	 * True only when current is requested together with at least one positive hours or days count.
	 */
	public final boolean isCurrentWithData() {
		return current && hasHoursOrDays();
	}

	public final boolean hasHoursOrDays() {
		return hasHours() || hasDays();
	}

	@SuppressLint("Override")
	@Override
	@NonNull
	public final String getSerialName() {
		return "Query";
	}

	@SuppressLint("Override")
	@Override
	public final long getSerialVersion() {
		return 1;
	}

	@SuppressLint("Override")
	@Override
	public final JSONObject serializeToJsonObject() {
		return JsonSerializer.toJson(this);
	}

	@SuppressLint("Override")
	@NonNull
	@Override
	public final String toLson() {
		return LsonSerializer.toLson(this);
	}

	@Override
	public final Copyable copy() {
		// Returns an independent Query whose primitive fields are copied, so changes to the copy
		// do not affect the original.
		return new Query(this);
	}

	public Query(final @NonNull Query origin) {
		this.current = origin.current;
		this.hours = origin.hours;
		this.days = origin.days;
	}

	public Query(final boolean current, final int hours, final int days) {
		this.current = current;
		this.hours = hours;
		this.days = days;
	}

	/**
	 * Reads by key using the same names writeSerialData writes, so field order does not matter
	 * here.
	 */
	public Query(final @NonNull SerialReaderSource source) {
		this.current = source.getBoolean("current");
		this.hours = (int) source.getLong("hours");
		this.days = (int) source.getLong("days");
	}
}
