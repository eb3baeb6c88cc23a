package snackbar.internal

import android.os.Message

/**
 * The manager's handle on one snackbar: showing and dismissing are posted to the snackbar main
 * looper handler (messages 0 and 1 of SnackbarMessageHandler).
 */
class SnackbarManagerCallback(private val snackbar: Snackbar) {

    fun show() {
        Snackbar.HANDLER.sendMessage(Message.obtain(Snackbar.HANDLER, MSG_SHOW, snackbar))
    }

    fun dismiss(event: Int) {
        Snackbar.HANDLER.sendMessage(Message.obtain(Snackbar.HANDLER, MSG_DISMISS, event, 0, snackbar))
    }

    private companion object {
        const val MSG_SHOW = 0
        const val MSG_DISMISS = 1
    }
}
