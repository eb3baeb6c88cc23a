/*
 * Carries a log tag, a message and an optional throwable as Java-serialized bytes. serialize turns
 * an entry into a byte array, logging and returning null on failure. deserialize reverses this
 * through fromBytes, which reads only through EntryInputStream, so the stream may name only the
 * classes an entry needs. A failed read becomes a new entry that records the exception instead of
 * throwing it.
 */
package pl.bralavia.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;

public class LogEntry implements Serializable {
	/**
	 * Changing this makes bytes from earlier serialize calls unreadable, and deserialize then
	 * yields its fallback entry.
	 */
	private static final long serialVersionUID = 2L;
	private final String tag;
	
	public String getTag() {
		return tag;
	}
	
	public Throwable getThr() {
		return thr;
	}
	
	private final Throwable thr;
	private final String msg;
	
	public String getMsg() {
		return msg;
	}
	
	public LogEntry(final String tag, final String msg, final Throwable thr){
		this.tag = tag;
		this.msg = msg;
		this.thr = thr;
	}
	
	@TargetApi(19)
	public byte[] serialize(){
		// Stays null if stream setup or writing throws, so callers get null instead of an
		// exception.
		byte[] serializedData = null;
		try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			try (final ObjectOutput out = new ObjectOutputStream(bos)) {
				out.writeObject(this);
				serializedData = bos.toByteArray();
			}
		} catch (final IOException e) {
			Log.e("AnalyticsData", "Cannot serialize", e);
		}
		return serializedData;
	}
	
	public static LogEntry deserialize(final byte[] serializedData){
		LogEntry obj;
		try{
			obj = fromBytes(serializedData);
		} catch (final ClassNotFoundException | IOException e) {
			// The failure is returned as data: tag "LogEntry", with the caught exception as thr.
			obj = new LogEntry("LogEntry", "Cannot deserialize", e);
		}
		return obj;
		
	}
	/* Reconstruct object from byte[] array*/
	@SuppressLint("NewApi")
	private static LogEntry fromBytes(final byte[] data)
			throws IOException, ClassNotFoundException {
		// Null or empty input becomes an IOException here, so deserialize handles it like any
		// other read failure.
		if (data == null || data.length == 0) {
			throw new IOException("No serialized data. The byte[] serializedData is either null or " +
					"zero-sized!");
		}
		LogEntry ret = null;
		try (final ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
			try (final ObjectInputStream in = new EntryInputStream(bis)) {
				ret = (LogEntry) in.readObject();
			}
		}
		return ret;
	}
	
	/**
	 * Reads only what a LogEntry holds: itself, its strings, its throwable with the stack trace and
	 * the suppressed list; any other class fails before it is read.
	 */
	public static final class EntryInputStream extends ObjectInputStream {
		public EntryInputStream(final InputStream in) throws IOException {
			super(in);
		}
		
		@Override
		protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Runs for each class descriptor in the stream, before any of that class's data is
			// read.
			final Class<?> cls = super.resolveClass(desc);
			// Any Throwable subclass passes, so an entry can carry any exception type. The
			// empty-list class is private to java.util.Collections and can only be matched by
			// name; it covers an empty suppressed list.
			if (cls == LogEntry.class || cls == String.class || Throwable.class.isAssignableFrom(cls)
					|| cls == StackTraceElement.class || cls == StackTraceElement[].class || cls == ArrayList.class
					|| "java.util.Collections$EmptyList".equals(cls.getName())) {
				return cls;
			}
			throw new InvalidClassException(desc.getName(), "Unexpected class in serialized data");
		}
	}
}
