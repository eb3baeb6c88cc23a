/*
 * Validates a zenith setting typed as text, accepting only numbers from -30 to 30 inclusive.
 */
package pl.bralavia.funnyweather.support;

import reporting.ErrorReporter;
import logging.LogLevel;

public final class SettingsValidator {

    public static final boolean isValidZenith(String input) {
        String zenithStr = input.toString();

        try {
            float zenith = Float.parseFloat(zenithStr);

            // Example: "30" passes, "30.5" fails. "NaN" parses but fails both comparisons, so it
            // returns false without a report; only unparsable text such as "abc" is reported.
            if (zenith <= 30 && zenith >= -30) {
                return true;
            }
        } catch (NumberFormatException e) {
            ErrorReporter.report(LogLevel.USER_FAIL, "SettingsActivity", "isValidZenith: " + input, null, false);
        }

        return false;
    }

}
