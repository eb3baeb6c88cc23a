/*
 * Finishes a username change once the related task completes. On success it refreshes the user
 * info. For a change of an existing name it also clears the usernames entry keyed by newName,
 * shows a snackbar and logs the change. On failure it shows a generic error. Either way the name
 * dialog and the activity's progress dialog are closed.
 */
package pl.bralavia.funnyweather.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import analytics.AnalyticsEvents;
import app.dialog.DialogBuilder;
import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.shared.R;

@SuppressWarnings("ClassCanBeRecord")
public final class UsernameChangeCompleteListener implements OnCompleteListener<Void> {

    public final IdeasActivity   activity;
    public final Task<Void>      task;
    public final boolean         changingName;
    public final String          newName;
    public final com.google.firebase.database.DatabaseReference usernamesRef;
    public final DialogBuilder   dialog;

    public UsernameChangeCompleteListener(IdeasActivity a, Task<Void> t, boolean b, String s,
                                          com.google.firebase.database.DatabaseReference d, DialogBuilder l) {
        this. activity       = a;
        this. task           = t;
        this. changingName   = b;
        this. newName        = s;
        this. usernamesRef   = d;
        this. dialog         = l;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // Success is read from the task passed at construction, not from the task given to this
        // method.
        if (this.task.isSuccessful()) {
            activity.updateUserInfo();
            if (changingName) {
                // An empty or null newName skips the database write.
                if (!TextUtils.isEmpty(newName))
                    usernamesRef.child(newName)
                            .setValue(null);

                activity.showSnackbarWithAction(
                        activity.getTextRes(R.string.new_name_new_ideas),
                        null, null);

                AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "username_changed");
            }

            dialog.dismiss();
        } else {
            dialog.dismiss();

            activity.showError();
        }

        // Reached on both outcomes, so the progress indicator does not outlive this callback.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
