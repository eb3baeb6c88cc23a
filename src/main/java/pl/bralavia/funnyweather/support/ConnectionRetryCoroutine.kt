/*
 * Shows a check-connection snackbar with a duration argument of 16000 and a retry action handled
 * by MainActivityClickListener with code 3.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.shared.R

class ConnectionRetryCoroutine(
    private val activity: MainActivity
) {
    suspend operator fun CoroutineScope.invoke() {
        val bar = activity.padSnackbarLayout(R.string.check_connection, 16000, 1)

        bar.setAction(
            activity.getTextRes(R.string.retry),
            true,
            MainActivityClickListener(activity, 3)
        )
        bar.show()
    }
}
