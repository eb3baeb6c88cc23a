package pl.bralavia.funnyweather.lson;

import app.util4.AppUtils2;

public class VersionException extends LsonException {

    /**
     * Both class versions are passed to AppUtils2.buildAssertionMessage along with the message text.
     */
    public VersionException(long required, long given) {
        super(AppUtils2.buildAssertionMessage(required, "Mismatching class versions", given));
    }

}
