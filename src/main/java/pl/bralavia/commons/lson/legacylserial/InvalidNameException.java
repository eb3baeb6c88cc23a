/*
 * Narrowest exception type here; it offers only a message constructor and takes no cause.
 */
package pl.bralavia.commons.lson.legacylserial;

public class InvalidNameException extends CompatibilityException {

    public InvalidNameException(String message) {
        super(message);
    }
}
