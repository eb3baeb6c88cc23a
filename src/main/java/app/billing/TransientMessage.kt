package app.billing

import androidx.annotation.StringRes
import app.snackbar.SnackbarAction

/** A snackbar for the subscriptions screen: text, how long it stays, and an optional button. */
data class TransientMessage(
    @StringRes val messageRes: Int,
    val duration: SnackbarDuration,
    val action: SnackbarAction?,
)
