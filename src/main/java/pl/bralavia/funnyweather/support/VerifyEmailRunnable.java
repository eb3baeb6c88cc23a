/*
 * Runs one of two actions chosen by mode. Mode 0 resends the verification email to the current
 * user and passes completion to IdeaCallback in mode 1, which logs out and asks for login on
 * success. Any other mode only closes the progress dialog.
 */
package pl.bralavia.funnyweather.support;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import analytics.AnalyticsEvents;
import logging.LogLevel;
import pl.bralavia.funnyweather.AnalyticsLogger;
import reporting.ErrorReporter;

@SuppressWarnings("ClassCanBeRecord")
public final class VerifyEmailRunnable implements Runnable {

    public final IdeasActivity activity;
    public final int           mode;

    public VerifyEmailRunnable(IdeasActivity a, int i) {
        this. mode     = i;
        this. activity = a;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "verif_email_resent");

                FirebaseUser user = activity.currentUser;
                // currentUser is null when no one is signed in; that case is reported with a
                // diagnostic and shown as an error instead of sending.
                if (user == null) {
                    ErrorReporter.report(
                            LogLevel.IDEAS_AUTH_ERR,
                            "IdeasActivity",
                            "isEmailNotVerified: ",
                            activity.buildNullDiagnostic());

                    activity.showError();

                } else {
                    // Passing the activity scopes the completion listener to its lifecycle.
                    user.sendEmailVerification()
                            .addOnCompleteListener(activity, new IdeaCallback(activity, 1));
                }
            } break;

            default: {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
            }
        }
    }
}
