/*
 * On the name dialog's button press, reserves the chosen username by writing the user's uid under
 * usernames/<name>. It then hands the outcome to UsernameReserveListener, along with the old name
 * and the dialog. The name is read from the first element of the usernames array at click time,
 * not at construction.
 */
package pl.bralavia.funnyweather.support;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import app.dialog.DialogBuilder;
import app.dialog.OnDialogButtonListener;
import pl.bralavia.funnyweather.databaseobjects.User;

public final class UsernameChangeCallback implements OnDialogButtonListener {

    public final IdeasActivity  activity;
    public final String[]       usernames;
    public final User           user;
    public final boolean        changingName;
    public final FirebaseUser   firebaseUser;

    public UsernameChangeCallback(IdeasActivity a, String[] u, User lu, boolean b2, FirebaseUser f2) {
        this. activity       = a;
        this. usernames      = u;
        this. user           = lu;
        this. changingName   = b2;
        this. firebaseUser   = f2;
    }

    @Override public final void onButtonClick(@NonNull DialogBuilder dialog, int btn) {
        // A name with forbidden characters makes the press do nothing and leaves the dialog open.
        if (IdeasActivity.containsForbiddenChars(usernames[0]))
            return;

        String oldUsername = user.name;

        // Keeping the same name during a change only closes the dialog, with no database write.
        if (changingName && usernames[0].equals(oldUsername)) {
            dialog.dismiss();
            return;
        }

        // Progress is shown only once a database write is certain to start.
        activity.attachProgressDialog();

        com.google.firebase.database.DatabaseReference usernamesRef = IdeasActivity.database
                .getReference()
                .child("usernames");

        Task<Void> addResult = usernamesRef.child(usernames[0])
                .setValue(user.uid);

        addResult.addOnCompleteListener(activity,
                new UsernameReserveListener(activity, user, usernames, firebaseUser, changingName, oldUsername, usernamesRef, dialog));
    }
}
