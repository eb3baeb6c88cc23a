package pl.bralavia.funnyweather.support

import snackbar.internal.Snackbar
import snackbar.internal.SnackbarCallback

/**
 * Callback of the location-permission snackbar. Its action ends in the permission result, which
 * reaches MainActivity.onMenuItemChanged; any other dismissal (swipe, timeout, replaced) counts as
 * a cancelled request and goes the same way with no location state.
 */
class LocationSnackbarCallback(private val activity: MainActivity) : SnackbarCallback() {
    override fun onDismissed(event: Int, snackbar: Snackbar) {
        if (event != DISMISS_EVENT_ACTION) {
            activity.onMenuItemChanged(null)
        }
    }
}
