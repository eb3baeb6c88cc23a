/*
 * Reports how a password reset e-mail request ended. Success shows a long toast from a string
 * resource. Failure shows nothing to the user and is logged to the error reporter under the auth
 * error level, with the task's exception.
 */
package pl.bralavia.funnyweather.support

import app.util2.ToastLength
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter

/** Completion of the password reset e-mail sent from [RegistrationActivity]. */
class PasswordResetListener(private val registrationActivity: RegistrationActivity) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            ToastLength.showToastFromResource(registrationActivity, R.string.pass_reset_email_sent, ToastLength.LENGTH_LONG)
            // Returning here keeps a successful reset out of the error log.
            return
        }

        val exception = task.exception
        val message = "sendPasswordResetEmail: "
        ErrorReporter.logError(LogLevel.IDEAS_AUTH_ERR, "RegistrationActivity", message, exception)
    }
}
