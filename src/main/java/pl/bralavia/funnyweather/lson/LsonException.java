/*
 * A JSONException subtype whose cause constructor uses the message "Error" and attaches the cause
 * through initCause.
 */
package pl.bralavia.funnyweather.lson;

import org.json.JSONException;

public class LsonException extends JSONException {

    public LsonException(String message) {
        super(message);
    }

    public LsonException(Throwable cause) {
        this("Error");
        initCause(cause);
    }

}
