/*
 * Shows a snackbar with a retry action when snackbars are enabled. With no network it shows the
 * check-connection message and gives the listener id 2; otherwise it shows the server-down message
 * with id 1.
 */
package pl.bralavia.funnyweather.support

import app.util2.AppUtils
import snackbar.internal.Snackbar
import pl.bralavia.funnyweather.shared.R

suspend fun connectionCheck(application: MainActivity) {
    if (!application.snackbarsEnabled) return

    lateinit var snackbar: Snackbar
    var id: Int
    if (!AppUtils.isConnectedToNetwork(application)) {
        snackbar = application.padSnackbarLayout(R.string.check_connection, 16000, 1)
        id = 2
    } else {
        snackbar = application.padSnackbarLayout(R.string.server_down, 16000, 1)
        id = 1
    }
    snackbar.apply {
        setAction(application.getTextRes(R.string.retry), true, MainActivityClickListener(application, id))
        show()
    }
}
