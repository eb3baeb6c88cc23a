/*
 * Shows a something-went-wrong snackbar on the activity with a duration argument of 4000 and no
 * action.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.shared.R

class ErrorSnackbarCoroutine(
    private val activity: MainActivity
) {

    suspend operator fun CoroutineScope.invoke() {
        val snackbar = activity.padSnackbarLayout(
            R.string.something_went_wrong, 4000,
            1
        )
        snackbar.show()

    }
}
