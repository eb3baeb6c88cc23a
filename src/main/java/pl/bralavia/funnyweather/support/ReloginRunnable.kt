package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder

/** Closes the account dialog and the wait dialog before the login screen opens for a recent sign-in. */
class ReloginRunnable(
    private val activity: IdeasActivity,
    private val dialog: DialogBuilder,
) : Runnable {
    override fun run() {
        activity.progressDialog?.dismiss()
        dialog.dismiss()
    }
}
