package io.bravovia.extensions

import android.app.AlertDialog

/**
 * Dismisses this dialog, catching any exception thrown while doing so.
 *
 * @return true if the dialog was dismissed, false otherwise.
 */
internal fun AlertDialog.dismissSafely(): Boolean {
    // runCatching returns success only when dismiss() completes without throwing, so any exception
    // maps to false.
    return runCatching { dismiss() }.isSuccess
}

/**
 * Shows a dialog from this builder, catching any exception thrown while doing
 * so, and runs [afterShow] once it has been shown.
 *
 * @return [AlertDialog] or null if it could not be shown.
 */
internal fun AlertDialog.Builder.showSafely(afterShow: (() -> Unit)? = null): AlertDialog? {
    // afterShow runs only after show() returns a dialog. If show() throws, the result is null and
    // afterShow is skipped.
    return runCatching { show() }.getOrNull()?.apply { afterShow?.let { it() } }
}
