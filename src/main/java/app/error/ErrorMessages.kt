package app.error

import app.util2.ToastLength
import pl.bralavia.funnyweather.R
import reporting.ErrorReporter

/** Notices about problems of the app itself, shown as toasts (no screen needed). */
object ErrorMessages {
    /** Shows the notice when the install is [affected]; nothing otherwise. */
    fun show(affected: Boolean) {
        if (affected) {
            ToastLength.show(ErrorReporter.app(), R.string.something_went_wrong, ToastLength.LENGTH_LONG)
        }
    }
}
