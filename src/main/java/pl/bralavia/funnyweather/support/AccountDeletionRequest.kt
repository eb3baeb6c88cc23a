package pl.bralavia.funnyweather.support

import android.content.Intent
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import pl.bralavia.funnyweather.SupportUtils
import pl.bralavia.funnyweather.databaseobjects.User
import pl.bralavia.funnyweather.shared.R

/**
 * Confirmed account deletion: accounts are deleted on request, so this opens an email to support
 * naming the [user]'s uid.
 */
class AccountDeletionRequest(
    private val activity: IdeasActivity,
    private val user: User,
) : OnDialogButtonListener {

    override fun onButtonClick(dialog: DialogBuilder, buttonId: Int) {
        val intent = SupportUtils.createFeedbackIntent(activity.getTextRes(R.string.delete_account_email_subject))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            activity.getTextRes(R.string.delete_account_email_content) + "\nuid: " + user.uid + "\n\n\n"
        )
        SupportUtils.sendFeedbackEmail(intent, activity, "deleteAccount")
    }
}
