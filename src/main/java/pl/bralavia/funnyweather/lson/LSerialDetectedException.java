/*
 * An LsonException with the fixed message "LSRL" that carries a SerialInput; the field is
 * transient, so Java serialization drops it.
 */
package pl.bralavia.funnyweather.lson;

import pl.bralavia.funnyweather.jg.SerialInput;

public class LSerialDetectedException extends LsonException {

    public final transient SerialInput serialIn;

    public LSerialDetectedException(SerialInput serialIn) {
        super("LSRL");
        this.serialIn = serialIn;
    }

    public SerialInput getSerialIn() {
        return serialIn;
    }

}
