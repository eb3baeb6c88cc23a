/*
 * Unchecked exception whose message and cause both default to null.
 */
package pl.bralavia.funnyweather.dialog.changelog

class ChangelogException(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause)
