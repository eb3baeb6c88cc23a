/*
 * Serves as several callback types for IdeasActivity at once, and which behaviour runs depends on
 * the interface method called. A phrase selection builds an Idea stamped with the server timestamp
 * and submits it. For onComplete, mode 1 handles the verification-email send, and every other mode
 * treats the task as the username write. onFailure reports a failed idea edit, and execute2 closes
 * the progress dialog.
 */
package pl.bralavia.funnyweather.support;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseException;

import analytics.AnalyticsEvents;
import app.dialog.PhraseSelectListener;
import app.dialog.VoidAction;
import app.util2.AppUtils2;
import app.util2.ToastLength;
import logging.LogLevel;
import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.databaseobjects.Idea;
import pl.bralavia.funnyweather.shared.R;
import pl.bralavia.funnyweather.textmanagers.Phrase;
import reporting.ErrorReporter;

public final class IdeaCallback implements PhraseSelectListener, OnCompleteListener, VoidAction, OnFailureListener {

    public final IdeasActivity activity;
    public final int           mode;

    public IdeaCallback(IdeasActivity a, int i) {
        this. mode     = i;
        this. activity = a;
    }

    @Override
    public void onPhraseSelected(Phrase phrase, boolean b) {
        // Cleared first, so even a null phrase or a missing user drops the pending idea and the
        // auth listener will not reopen the new-idea dialog.
        activity.phrase = null;

        if (activity.user == null) {
            ErrorReporter.report(
                    LogLevel.BUG,
                    "IdeasActivity",
                    "showNewIdeaDialog: no luser",
                    activity.buildNullDiagnostic());

            activity.showError();
        } else if (phrase != null) {
            // ServerValue.TIMESTAMP is replaced by the database with its own time on write, so the
            // device clock does not set the idea's time.
            Idea newIdea = new Idea(
                    phrase.getContent(),
                    phrase.getPhraseInfo().encode(0),
                    activity.user,
                    com.google.firebase.database.ServerValue.TIMESTAMP);

            activity.submitNewIdea(newIdea);
            AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "new_idea_added");
        }
    }

    @Override
    public void onComplete(@NonNull Task task) {
        switch (mode) {

            case 1: {
                if (task.isSuccessful()) {
                    // After the verification email is sent, the user is logged out and asked to
                    // log in again, carrying activity.phrase so the new-idea dialog can follow.
                    ToastLength.show(activity, R.string.verification_email_sent, ToastLength.LENGTH_LONG);
                    activity.logout();
                    activity.requestLogin(activity.phrase);
                } else {
                    // A failed send is only reported; nothing is shown to the user.
                    ErrorReporter.report(
                            LogLevel.IDEAS_AUTH_ERR,
                            "IdeasActivity",
                            "isEmailNotVerified: ",
                            task.getException());
                }
                return;
            }

            default: {
                if (!task.isSuccessful()) {
                    ErrorReporter.report(
                            LogLevel.IDEAS_DB_ERR,
                            "IdeasActivity",
                            "syncUsername: ",
                            task.getException());

                    // Recovery needs both users; if either is null the failure is only reported. A
                    // DatabaseException reopens the name dialog, and other exceptions show the
                    // generic error.
                    if (activity.currentUser != null && activity.user != null) {
                        if (task.getException() instanceof DatabaseException) {
                            activity.dismissDialog();
                            activity.showNameDialog(
                                    false,
                                    activity.user,
                                    activity.currentUser);
                        } else {
                            activity.showError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Used as the failure listener of an idea content edit, so the report label names that edit
     * whatever the mode.
     */
    @Override
    public void onFailure(@NonNull Exception e) {
        ErrorReporter.report(
                LogLevel.IDEAS_DB_ERR,
                "IdeasActivity",
                "editIdea: change",
                e);

        activity.showError();
    }

    @Override
    public void execute2() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
