/*
 * Handles the buttons of the idea edit and delete dialogs, with the mode chosen at construction.
 * Mode 0 saves the edited text into the idea's content node. Mode 1 opens a delete confirmation
 * whose positive button builds a new instance in mode 2. Any other mode deletes the idea by
 * invalidating it and running a transaction on the user's idea count.
 */
package pl.bralavia.funnyweather.support;

import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.bralavia.funnyweather.b.UnreachableStatementError;
import pl.bralavia.funnyweather.databaseobjects.Idea;
import pl.bralavia.funnyweather.shared.R;

import analytics.AnalyticsEvents;
import app.core.IdeaDeleteTransaction;
import app.dialog.DialogBuilder;
import app.dialog.OnDialogButtonListener;
import app.log.Logger2;
import pl.bralavia.funnyweather.AnalyticsHelper;
import pl.bralavia.funnyweather.AnalyticsLogger;

public final class IdeaEditDialogCallback implements OnDialogButtonListener {

    public final IdeasActivity  activity;
    public final Idea           idea;
    public final int            mode;

    public IdeaEditDialogCallback(IdeasActivity a, Idea i, int i2) {
        this. mode     = i2;
        this. activity = a;
        this. idea     = i;
    }

    @Override public final void onButtonClick(@NonNull DialogBuilder dialog, int b) {
        switch (mode) {

            case 0: {
                // Forces the dialog to build so its input field exists before it is read; a null
                // field is reported and the edit is dropped.
                dialog.ensureBuilt();

                @Nullable
                EditText inputField = dialog.getInputField();
                if (inputField == null) {
                    Logger2.reportException(false, new UnreachableStatementError());
                    return;
                }

                AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "idea_edited");
                // Only the content child of ratingsRef/<uid> is overwritten; failures go to
                // IdeaCallback.onFailure, which reports and shows an error, and success gives no
                // feedback here.
                activity.ratingsRef.child(idea.getUid())
                        .child("content")
                        .setValue(inputField.getText().toString())
                        .addOnFailureListener(
                                activity,
                                new IdeaCallback(activity, 3));
            } break;

            case 1: {
                AnalyticsHelper helper = AnalyticsLogger.instance;
                helper.logEvent(AnalyticsHelper.category("IdeasActivity"), "idea_delete_dialog");

                // The confirmation reuses this class with mode 2, so the delete happens only after
                // a second positive press.
                DialogBuilder delBuilder = new DialogBuilder(activity)
                        .title(R.string.delete_idea_question)
                        .positiveTextRes(R.string.delete)
                        .negativeTextRes(R.string.cancel)
                        .onPositive(new IdeaEditDialogCallback(activity, idea, 2));

                delBuilder.show();
            } break;

            default: {
                AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "idea_deleted");

                // The idea is invalidated before the count update runs through IdeaDeleteTransaction.
                idea.invalidate();
                // The transaction runs on the whole userIdeasRef node, with IdeaDeleteTransaction
                // receiving the already invalidated idea.
                activity.userIdeasRef.runTransaction(new IdeaDeleteTransaction(activity, idea));
            }
        }
    }
}
