package pl.bralavia.funnyweather.lson;

import pl.bralavia.funnyweather.ag.AppUtils;

public class VersionException extends LsonException {

    /**
     * Both class versions are passed to AppUtils.format along with the message text.
     */
    public VersionException(long required, long given) {
        super(AppUtils.format("Mismatching class versions", required, given));
    }

}
