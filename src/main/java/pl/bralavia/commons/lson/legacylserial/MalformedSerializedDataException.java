/*
 * Root checked exception of this serialization error hierarchy; callers must declare or catch it,
 * and its three constructors forward to Exception.
 */
package pl.bralavia.commons.lson.legacylserial;

public class MalformedSerializedDataException extends Exception {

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
