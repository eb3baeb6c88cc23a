package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.util2.AppUtils
import messages.UiMessage
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.UiMessageAction

/**
 * The "check out" button of the information message with id -1: a message carries only its text, so the button
 * opens the app's store listing.
 */
class InfoMessageCheckOutListener(
    private val activity: MainActivity,
    private val message: UiMessage,
) : OnDialogButtonListener {

    override fun onButtonClick(dialog: DialogBuilder, which: Int) {
        AnalyticsLogger.instance.logInfoMessage(message, UiMessageAction.CHECK_OUT)
        AppUtils.viewUrl(
            activity,
            "https://play.google.com/store/apps/details?id=pl.bralavia.funnyweather.release&referrer=utm_source%3Dfunnyweather_app%26utm_medium%3D" +
                "info_msg"
        )
    }
}
