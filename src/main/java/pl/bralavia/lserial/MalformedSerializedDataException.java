/*
 * A checked exception for serialized data that cannot be read. The fixed serialVersionUID keeps
 * its Java-serialized form stable across builds.
 */
package pl.bralavia.lserial;

public class MalformedSerializedDataException extends Exception
{
	private static final long serialVersionUID = 6653487063947967951L;
	public MalformedSerializedDataException(String message) {
		super(message);
	}

	public MalformedSerializedDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public MalformedSerializedDataException(Throwable cause) {
		super(cause);
	}
}
