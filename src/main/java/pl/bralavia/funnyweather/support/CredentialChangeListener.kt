package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import com.google.firebase.auth.FirebaseUser
import pl.bralavia.funnyweather.shared.R

/**
 * Apply button of the account dialogs opened by [AccountDialogClickListener]: kind 0 changes the
 * e-mail of [user] to the entered address, any other kind sets the entered password. The result
 * goes to [EmailChangeCompleteListener], which opens the login screen when Firebase asks for a
 * recent sign-in.
 */
class CredentialChangeListener(
    private val activity: IdeasActivity,
    private val user: FirebaseUser,
    private val kind: Int,
) : OnDialogButtonListener {

    override fun onButtonClick(dialog: DialogBuilder, buttonId: Int) {
        val input = dialog.inputField?.text?.toString()?.trim().orEmpty()
        val onRelogin = ReloginRunnable(activity, dialog)
        if (kind == 0) {
            // The dialog does not close by itself, so a bad address can be corrected.
            if (!RegistrationActivity.EMAIL_PATTERN.matcher(input).matches()) {
                dialog.inputField?.error = activity.getTextRes(R.string.error_invalid_email)
                return
            }
            if (input == user.email) {
                dialog.dismiss()
                return
            }
            activity.attachProgressDialog()
            user.updateEmail(input).addOnCompleteListener(
                activity,
                EmailChangeCompleteListener(
                    activity,
                    EmailChangeRunnable(activity, dialog, R.string.email_changed, true),
                    onRelogin,
                    input,
                    null,
                    EmailChangeRunnable(activity, dialog, R.string.email_in_use, false),
                )
            )
        } else {
            val email = user.email
            if (email == null) {
                dialog.dismiss()
                activity.showError()
                return
            }
            activity.attachProgressDialog()
            // The address stays the same, so the collision branch cannot be reached.
            user.updatePassword(input).addOnCompleteListener(
                activity,
                EmailChangeCompleteListener(
                    activity,
                    EmailChangeRunnable(activity, dialog, R.string.password_changed, true),
                    onRelogin,
                    email,
                    input,
                    EmailChangeRunnable(activity, dialog, R.string.email_in_use, false),
                )
            )
        }
    }
}
