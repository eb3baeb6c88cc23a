package errors;

/** Bytes that hold no weather packet. */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
