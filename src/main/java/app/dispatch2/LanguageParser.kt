/*
 * Maps a stored language name to an AppLanguage, falling back to English.
 */
package app.dispatch2

import logging.LogLevel
import pl.bralavia.funnyweather.AppLanguage
import reporting.ErrorReporter
import java.util.Locale

/** Turns the stored "language" setting into an [AppLanguage]. */
object LanguageParser {

    @JvmStatic
    fun parseLanguage(language: String?): AppLanguage =
        if (language == null) {
            // With no stored setting, the device locale's language is tried first, and English is
            // used if findLocationByName does not match it.
            AppLanguage.findLocationByName(Locale.getDefault().language) ?: AppLanguage.ENGLISH
        } else {
            // An unknown stored value is reported as broken data before English is returned.
            AppLanguage.findLocationByName(language) ?: run {
                ErrorReporter.report(
                    LogLevel.BROKEN_DATA, "LanguageManager",
                    "parseLanguage: unsupported lang: $language"
                )
                AppLanguage.ENGLISH
            }
        }
}
