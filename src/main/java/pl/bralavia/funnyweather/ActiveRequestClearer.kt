/*
 * Clears the activity's snackbar reference when that same snackbar is dismissed, so a newer
 * snackbar shown meanwhile stays referenced.
 */
package pl.bralavia.funnyweather

import snackbar.internal.Snackbar
import snackbar.internal.SnackbarCallback

class ActiveRequestClearer(private val activity: BaseActivity) : SnackbarCallback() {
    override fun onDismissed(event: Int, snackbar: Snackbar) {
        if (activity.snackbar === snackbar) {
            activity.snackbar = null
        }
    }
}
