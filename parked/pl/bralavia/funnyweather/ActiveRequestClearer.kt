package pl.bralavia.funnyweather

import snackbar.AppSnackbar
import snackbar.internal.SnackbarCallback

class ActiveRequestClearer(private val activity: BaseActivity) : SnackbarCallback<AppSnackbar> {
    override fun onDismissed(event: Int, snackbar: AppSnackbar) {
        // The identity check keeps a newer snackbar from being cleared when an older one is
        // dismissed.
        if (activity.snackbar === snackbar) {
            activity.snackbar = null
        }
    }
}
