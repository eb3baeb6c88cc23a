/*
 * Holds display-ready weather values (five strings, two int codes, two background flags and a
 * timestamp) and moves them between processes or to disk. For Android parcels, writeToParcel and
 * the private Parcel constructor, reached through CREATOR, must use the same field order. For
 * disk, writeToFile serializes the whole object with Java serialization, and readFromFile reads
 * the full file back and deserializes it.
 */
package pl.bralavia.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Weather information that can be parceled or serialized to a byte[].
 */
public class LFWeatherPortable implements Parcelable, Serializable {
	/**
	 * Stored with every serialized form, so files written under a different value fail to
	 * deserialize in readFromFile.
	 */
	private static final long serialVersionUID = 2L;
	
	private String t;
	
	private String tempFunny;
	
	private String condFunny;
	
	private String lastSync;
	
	private String lastSyncAccurate;
	
	/**
	 * These defaults are kept when no setter is called, and they are parceled and serialized like
	 * any set value.
	 */
	private int intDCond = -1;
	private int wearableIconCode = 1;
	private boolean dynamicBkg = true;
	private boolean darkBkg = false;
	private long timeStamp;
	
	/**
	 * Codes exposed to callers; nothing in this class reads them or checks intDCond or
	 * wearableIconCode against them.
	 */
	public final static int CODE_OVERCAST = 1;
	public final static int CODE_PARTLYCLOUDY_DAY = 2;
	public final static int CODE_PARTLYCLOUDY_NIGHT = 3;
	public final static int CODE_FOG = 4;
	public final static int CODE_RAIN = 5;
	public final static int CODE_WIND = 6;
	public final static int CODE_SUNNY = 7;
	public final static int CODE_MOONY = 8;
	public final static int CODE_SNOW = 9;
	public final static int CODE_THUNDER = 10;
	public final static int CODE_POURING = 11;
	
	/**
	 * Android looks up this static field to rebuild instances from a parcel through the private
	 * constructor.
	 */
	public final static Parcelable.Creator<LFWeatherPortable> CREATOR
			= new Parcelable.Creator<LFWeatherPortable>() {
		
		@Override
		public LFWeatherPortable createFromParcel(final Parcel parcel) {
			return new LFWeatherPortable(parcel);
		}
		
		@Override
		public LFWeatherPortable[] newArray(final int size) {
			return new LFWeatherPortable[size];
		}
	};
	
	public LFWeatherPortable(){}
	
	private LFWeatherPortable(final Parcel parcel) {
		// Array lengths must equal the counts writeToParcel writes (5 strings, 2 ints, 2
		// booleans). Reads must also follow its order: strings, ints, booleans, then the long.
		final String[] stringArray = new String[5];
		final int[] intArray = new int[2];
		final boolean[] boolArray = new boolean[2];
		parcel.readStringArray(stringArray);
		parcel.readIntArray(intArray);
		parcel.readBooleanArray(boolArray);
		timeStamp = parcel.readLong();
		// Indexes mirror the array literals in writeToParcel, so for example stringArray[1] is
		// tempFunny on both sides.
		t = stringArray[0];
		tempFunny = stringArray[1];
		condFunny = stringArray[2];
		lastSync = stringArray[3];
		lastSyncAccurate = stringArray[4];
		intDCond = intArray[0];
		wearableIconCode = intArray[1];
		dynamicBkg = boolArray[0];
		darkBkg = boolArray[1];
	}
	
	public String getT() {
		return t;
	}
	
	public void setT(final String t) {
		this.t = t;
	}
	
	/** The temperature as shown (t). */
	public String getTempFormatted() {
		return t;
	}
	
	public String getTempFunny() {
		return tempFunny;
	}
	
	public void setTempFunny(final String tempFunny) {
		this.tempFunny = tempFunny;
	}
	
	public String getCondFunny() {
		return condFunny;
	}
	
	public void setCondFunny(final String condFunny) {
		this.condFunny = condFunny;
	}
	
	public String getLastSync() {
		return lastSync;
	}
	
	public void setLastSync(final String lastSync) {
		this.lastSync = lastSync;
	}
	
	public String getLastSyncAccurate() {
		return lastSyncAccurate;
	}
	
	public void setLastSyncAccurate(final String lastSyncAccurate) {
		this.lastSyncAccurate = lastSyncAccurate;
	}
	
	public int getIntDCond() {
		return intDCond;
	}
	
	public void setIntDCond(final int intDCond) {
		this.intDCond = intDCond;
	}
	
	public int getWearableIconCode() {
		return wearableIconCode;
	}
	
	public void setWearableIconCode(final int wearableIconCode) {
		this.wearableIconCode = wearableIconCode;
	}
	
	public boolean isDynamicBkg() {
		return dynamicBkg;
	}
	
	public void setDynamicBkg(final boolean dynamicBkg) {
		this.dynamicBkg = dynamicBkg;
	}
	
	public boolean isDarkBkg() {
		return darkBkg;
	}
	
	public void setDarkBkg(final boolean darkBkg) {
		this.darkBkg = darkBkg;
	}
	
	public void setTimeStamp(final long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	/**
	 * Package-private, so only code in this package reads the timestamp back.
	 */
	long getTimeStamp() {
		return timeStamp;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The order of these four writes is the parcel format read by the private constructor, so
		// reordering or adding a field needs the same change there.
		dest.writeStringArray(new String[]{
				t,
				tempFunny,
				condFunny,
				lastSync,
				lastSyncAccurate
		});
		dest.writeIntArray(new int[]{
				intDCond,
				wearableIconCode
		});
		dest.writeBooleanArray(new boolean[]{
				dynamicBkg,
				darkBkg
		});
		dest.writeLong(timeStamp);
	}
	
	@SuppressLint("NewApi")
	private byte[] toBytes() throws IOException {
		try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			try (final ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				// Writes the whole object, including every string field and timeStamp, in Java
				// serialization format.
				oos.writeObject(this);
				return baos.toByteArray();
			}
		}
	}
	
	@TargetApi(19)
	public static LFWeatherPortable readFromFile(final File file) throws IOException, ClassNotFoundException {
		// File.length() is a long but arrays are indexed by int, so longer files are refused
		// before any buffer is allocated.
		final long length = file.length();
		if (length > Integer.MAX_VALUE)
			throw new IOException("Could not completely read file " + file.getName()
					+ " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE
					+ ")");
		
		// A single read may return fewer bytes than asked, so the loop advances offset by each
		// count until the buffer is full or read returns -1. For a 10-byte file, reads of 6 and
		// then 4 give offset 10 and stop.
		final byte[] bytes = new byte[(int) length];
		try (final InputStream ins = new FileInputStream(file)) {
			int offset = 0;
			for (int numRead; offset < bytes.length
					&& (numRead = ins.read(bytes, offset, bytes.length - offset)) >= 0;
				 offset += numRead) {
				// do nothing
			}
			// If end of stream comes first, say at offset 6 of 10, the partial data is rejected
			// rather than deserialized.
			if (offset < bytes.length)
				throw new IOException("Could not completely read file " + file.getName());
		}
		// Throws ClassNotFoundException or an IOException subtype when the bytes are not a valid
		// serialized object.
		return fromBytes(bytes);
	}
	
	@TargetApi(19)
	public void writeToFile(final File file) throws IOException {
		try (final FileOutputStream foss = new FileOutputStream(file)) {
			// Replaces any existing contents of the file with the bytes from toBytes.
			foss.write(toBytes());
		}
	}
	
	@TargetApi(19)
	private static LFWeatherPortable fromBytes(final byte[] bytes)
			throws IOException, ClassNotFoundException {
		try (final ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// The cast throws ClassCastException if the file holds some other serializable object.
			return (LFWeatherPortable) in.readObject();
		}
	}
}
