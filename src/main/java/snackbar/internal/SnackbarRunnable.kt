/*
 * Defers one bar action: 0 dismisses with event 3, 1 and 2 notify shown and hidden, and any other
 * value dispatches dismissed with event 4.
 */
package snackbar.internal

class SnackbarRunnable(val snackbar: Snackbar, val action: Int): Runnable {

    override fun run() {
        when (action){
            0 -> {
                snackbar.dismiss(3);
            }

            1 -> {
                snackbar.notifyShown()
            }

            2 -> {
                snackbar.notifyHidden()
            }

            else -> {
                snackbar.dispatchDismissed(4)
            }
        }
    }
}
