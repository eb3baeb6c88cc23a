/*
 * Reports that a serialized name differs from the expected one, with a message built from both
 * names.
 */
package pl.bralavia.lserial;

import pl.bralavia.funnyweather.common.AppUtils;

public class InvalidNameException extends CompatibilityException {
    public InvalidNameException(String expectedName, String foundName) {
        super(AppUtils.describeMismatch(
                "Mismatching names.", expectedName, foundName));
    }
}
