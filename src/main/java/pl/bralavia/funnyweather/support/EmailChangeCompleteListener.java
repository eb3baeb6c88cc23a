/*
 * Routes the outcome of a finished email-update task to one of the injected runnables. Success
 * runs onSuccess. A failure that needs re-authentication shows a toast and runs
 * onRecentLoginRequired. It then launches the login flow with the pending email and password so
 * the change can be retried. A user collision runs onCollision, and any other failure is reported
 * and shown as a generic error.
 */
package pl.bralavia.funnyweather.support;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import app.util2.ToastLength;
import logging.LogLevel;
import pl.bralavia.funnyweather.shared.R;
import reporting.ErrorReporter;

public final class EmailChangeCompleteListener implements OnCompleteListener<Void> {

    public final Runnable onCollision;
    public final Runnable onSuccess;
    public final Runnable onRecentLoginRequired;
    public final IdeasActivity activity;
    /**
     * May be null, in which case the relaunched credential request carries no password.
     */
    public final String password;
    public final String email;

    public EmailChangeCompleteListener(@NonNull IdeasActivity act,
                                       @NonNull EmailChangeRunnable oS,
                                       @NonNull ReloginRunnable oRLR, // recent login required
                                       @NonNull String newE,
                                       String pass, // null keeps the password
                                       @NonNull EmailChangeRunnable oC) {
        this. activity                = act;
        this. onSuccess               = oS;
        this. onRecentLoginRequired   = oRLR;
        this. email                   = newE;
        this. password                = pass;
        this. onCollision             = oC;
    }

    @Override public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            onSuccess.run();
        } else {
            boolean needReAuth = false;
            Throwable ex = task.getException();

            // Re-authentication is detected by exception type or, failing that, by "old" anywhere
            // in the lowercased message; for example "Credential too old" matches. A null
            // exception or message skips the text check.
            if (ex instanceof FirebaseAuthRecentLoginRequiredException || (ex != null
                    &&
                    ex.getMessage() != null
                    &&
                    ex.getMessage().toLowerCase().contains("old"))) {
                needReAuth = true;
            }

            if (needReAuth) {
                ToastLength.show(
                        activity,
                        R.string.must_login_again,
                        ToastLength.LENGTH_LONG);

                // Runs before the login launch, so the caller's state is updated before the new
                // screen opens.
                onRecentLoginRequired.run();

                activity.getLoginLauncher()
                        .launch(
                                new RegistrationActivity.Request.ChangeCredential(
                                        CredentialType.EMAIL,
                                        email,
                                        password));
            } else if (ex instanceof FirebaseAuthUserCollisionException) {
                onCollision.run();
            } else {
                // Also reached when the task failed with a null exception, which is then passed to
                // the reporter as null.
                ErrorReporter.report(
                        LogLevel.IDEAS_AUTH_ERR,
                        "IdeasActivity",
                        "changeEmailImpl: ",
                        ex);

                activity.showError();
            }
        }
    }
}
