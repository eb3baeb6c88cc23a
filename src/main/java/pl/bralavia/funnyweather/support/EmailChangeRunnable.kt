package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.util2.ToastLength

/**
 * Ends a change made from an account dialog of [IdeasActivity]. When [changed], the dialog closes
 * and [messageId] is shown as a toast; otherwise the dialog stays open with [messageId] as the
 * error of its field, so the input can be corrected.
 */
class EmailChangeRunnable(
    private val activity: IdeasActivity,
    private val dialog: DialogBuilder,
    private val messageId: Int,
    private val changed: Boolean,
) : Runnable {
    override fun run() {
        activity.progressDialog?.dismiss()
        if (changed) {
            dialog.dismiss()
            activity.updateUserInfo()
            ToastLength.show(activity, messageId, ToastLength.LENGTH_LONG)
        } else {
            dialog.inputField?.error = activity.getTextRes(messageId)
        }
    }
}
