package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DatabaseReference
import logging.LogLevel
import pl.bralavia.funnyweather.databaseobjects.User
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter

/**
 * Outcome of reserving usernames[0] under "usernames" (see [UsernameChangeCallback]). Once the
 * name is reserved it becomes the account's display name, and [UsernameChangeCompleteListener]
 * frees [oldUsername] when renaming. A refused write means the name belongs to someone else.
 */
class UsernameReserveListener(
    private val activity: IdeasActivity,
    private val user: User,
    private val usernames: Array<String?>,
    private val firebaseUser: FirebaseUser?,
    private val changingName: Boolean,
    private val oldUsername: String?,
    private val usernamesRef: DatabaseReference,
    private val dialog: DialogBuilder,
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        val newName = usernames[0]
        if (!task.isSuccessful || newName == null) {
            activity.progressDialog?.dismiss()
            // The dialog stays open so another name can be entered.
            dialog.inputField?.error = activity.getTextRes(R.string.username_taken)
            return
        }
        if (firebaseUser == null) {
            ErrorReporter.report(LogLevel.IDEAS_AUTH_ERR, "IdeasActivity", "reserveUsername: ", activity.buildNullDiagnostic())
            activity.progressDialog?.dismiss()
            dialog.dismiss()
            activity.showError()
            return
        }
        user.name = newName
        val update = firebaseUser.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(newName).build())
        update.addOnCompleteListener(
            activity,
            UsernameChangeCompleteListener(activity, update, changingName, oldUsername, usernamesRef, dialog)
        )
    }
}
