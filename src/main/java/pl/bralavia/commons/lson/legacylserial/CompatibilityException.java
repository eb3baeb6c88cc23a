/*
 * Checked exception under MalformedSerializedDataException, so a handler catching the broader type
 * also catches it; the constructors only forward the message and cause.
 */
package pl.bralavia.commons.lson.legacylserial;

public class CompatibilityException extends MalformedSerializedDataException {
    public CompatibilityException(String message) {
        super(message);
    }

    public CompatibilityException(String message, Throwable cause) {
        super(message, cause);
    }

    public CompatibilityException(Throwable cause) {
        super(cause);
    }
}
