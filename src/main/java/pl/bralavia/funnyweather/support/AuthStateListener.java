/*
 * Reacts to Firebase sign-in and sign-out by rewiring the IdeasActivity's shared state. On sign-in
 * it stores the FirebaseUser and a User built from it, and creates the shared database instance on
 * first need. It then picks the idea and idea-count nodes by device language and moves the
 * activity's refresh listener onto the new user's votes node. Verified, non-anonymous users get
 * their display name claimed under "usernames" or are asked for one. On sign-out it detaches the
 * listener. In both cases the sign-in and sign-out menu items are toggled when the menu exists.
 */
package pl.bralavia.funnyweather.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Locale;

import app.log.Logger2;
import pl.bralavia.funnyweather.R;
import pl.bralavia.funnyweather.databaseobjects.User;

public final class AuthStateListener implements FirebaseAuth.AuthStateListener {

    public final IdeasActivity activity;

    public AuthStateListener(IdeasActivity a) {
        this. activity = a;
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth auth) {
        FirebaseUser firebaseUser = auth.getCurrentUser();
        // Set first, so every later read of activity.currentUser in this method sees the same user
        // as firebaseUser.
        activity.currentUser = firebaseUser;

        boolean anonymous;

        if (firebaseUser != null) {
            anonymous = firebaseUser.isAnonymous();

            Logger2.info(
                    "IdeasActivity",
                    "onAuthStateChanged:signed_in:"
                            + activity.currentUser.getUid()
                            + "#anon="
                            + anonymous,
                    null);

            FirebaseAnalytics.getInstance(activity).setUserProperty("signed_in", "true");

            FirebaseUser user = activity.currentUser;
            activity.user = new User(user);

            // The database handle is static on IdeasActivity and is created lazily once, then
            // shared by all later sign-ins.
            if (IdeasActivity.database == null) {
                IdeasActivity.database = FirebaseDatabase.getInstance();
            }

            // Votes of a previous user no longer apply; the set is refilled through the refresh
            // listener attached below.
            activity.ratedIdeaUids.clear();

            activity.ideasRef = IdeasActivity.database
                    .getReference()
                    .child("usersVotes");

            // Only the Polish language code "pl" selects the _pl nodes; every other language, an
            // empty one included, uses "ideas" and "count_ideas".
            if ("pl".equals(Locale.getDefault().getLanguage())) {
                activity.ratingsRef = IdeasActivity.database
                        .getReference()
                        .child("ideas_pl");

                activity.userIdeasRef = IdeasActivity.database
                        .getReference()
                        .child("count_ideas_pl");

            } else {
                activity.ratingsRef = IdeasActivity.database
                        .getReference()
                        .child("ideas");

                activity.userIdeasRef = IdeasActivity.database
                        .getReference()
                        .child("count_ideas");
            }

            // Detaching from the previous query first keeps the single refreshListener from
            // staying registered on two users' vote nodes; ideasQuery is null before the first
            // sign-in.
            if (activity.ideasQuery != null) {
                activity.ideasQuery.removeEventListener(activity.refreshListener);
            }

            DatabaseReference userVotesRef = activity.ideasRef.child(activity.user.uid);
            activity.ideasQuery = userVotesRef;

            // Register the refresh listener for value events on the user's votes
            RatedIdeasListener listener = activity.refreshListener;
            userVotesRef.addChildEventListener(listener);

            // getMenuWrapper is null until the options menu exists, so menu updates are skipped
            // then.
            if (activity.getMenuWrapper() != null) {
                activity.getMenuItem(R.id.settings_sign_out_link).setVisible(true).setEnabled(true);
            }

            // Only verified, non-anonymous accounts sync a username; a null display name or one
            // with forbidden characters opens the name dialog instead of writing.
            if (!activity.currentUser.isAnonymous()
                    && activity.currentUser.isEmailVerified()) {

                DatabaseReference usernamesRef = IdeasActivity.database
                        .getReference()
                        .child("usernames");

                String name = activity.currentUser.getDisplayName();
                if (
                        name != null
                        &&
                                ! IdeasActivity.containsForbiddenChars(name)) {

                    // Writes the uid under usernames/<name>; completion goes to IdeaCallback in
                    // mode 4, which takes its default branch and reopens the name dialog on a
                    // DatabaseException.
                    Task<Void> addNameResult = usernamesRef
                            .child(name)
                            .setValue(activity.currentUser.getUid());

                    addNameResult.addOnCompleteListener(activity,new IdeaCallback(activity, 4));
                } else
                    activity.showNameDialog(false,
                            activity.user, activity.currentUser);
            }

            activity.updateUserInfo();
            activity.refreshQuery();

            // A non-null phrase means a new idea was pending before sign-in, so its dialog is
            // reopened now that a user exists.
            if (activity.phrase != null) {
                activity.dismissDialog();
                activity.showNewIdeaDialog();
            }

        } else {
            // Rebuilding the votes path needs activity.user from the previous sign-in; with no
            // prior user nothing is detached.
            if (activity.user != null) {
                if (activity.ideasQuery != null) {
                    activity.ideasQuery.removeEventListener(activity.refreshListener);
                }
                activity.ideasQuery = activity.ideasRef.child(activity.user.uid);
                activity.ideasQuery.removeEventListener(activity.refreshListener);
            }

            Logger2.info("IdeasActivity", "onAuthStateChanged: signed_out", null);
            FirebaseAnalytics.getInstance(activity).setUserProperty("signed_in", null);
            // A signed-out state counts as anonymous, so the menu shows sign-in and hides
            // sign-out.
            anonymous = true;
        }

        // A signed-in anonymous user ends with sign-in visible and sign-out hidden, overriding the
        // earlier enabling of sign-out.
        if (activity.getMenuWrapper() != null) {
            activity.getMenuItem(R.id.settings_sign_out_link).setVisible(!anonymous).setEnabled(!anonymous);
            activity.getMenuItem(R.id.settings_sign_in_link).setVisible(anonymous).setEnabled(anonymous);
        }
    }
}
