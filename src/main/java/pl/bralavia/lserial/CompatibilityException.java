/*
 * A checked subtype of malformed-data failures, so handlers that catch the parent also catch
 * incompatibility.
 */
package pl.bralavia.lserial;

public class CompatibilityException extends MalformedSerializedDataException {
    public CompatibilityException(String s) {
        super(s);
    }

    public CompatibilityException(String s, Throwable cause) {
        super(s, cause);
    }

    public CompatibilityException(Throwable cause) {
        super(cause);
    }
}
