package pl.bralavia.funnyweather.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzac;
import com.google.firebase.database.DatabaseException;

import java.util.Locale;

import app.log.Logger2;
import pl.bralavia.funnyweather.R;
import pl.bralavia.funnyweather.databaseobjects.User;

/**
 * Runs on every auth state change and rebinds the activity's database references to the current
 * user.
 */
public final class AuthStateListener implements app.parcel.B_2 {

    public final IdeasActivity activity;

    public AuthStateListener(IdeasActivity a) {
        this. activity = a;
    }

    @Override
    public void Ɋ(@NonNull FirebaseAuth auth) {
        FirebaseUser firebaseUser = auth.e;
        // Set first, so every later step and any callback fired from here sees the new user.
        activity.currentUser = firebaseUser;

        boolean anonymous;

        if (firebaseUser != null) {
            anonymous = firebaseUser.h2();

            Logger2.info(
                    "IdeasActivity",
                    "onAuthStateChanged:signed_in:"
                            + activity.currentUser.g2()
                            + "#anon="
                            + anonymous,
                    null,
                    12);

            FirebaseAnalytics.getInstance(activity).Ɋ("signed_in", "true");

            FirebaseUser user = activity.currentUser;
            // A new User is built on every sign-in event, replacing the previous one.
            activity.user = new User(user);

            // The database instance is created once and kept in a static field, so later sign-ins
            // and activity instances reuse it.
            if (IdeasActivity.sharedListener == null) {
                // Resolve the database URL from the app options, falling back to the project's default one
                app.timestamps.G_2 firebaseApp = app.timestamps.G_2.d();
                firebaseApp.a();
                String url = firebaseApp.b.b;
                if (url == null) {
                    firebaseApp.a();
                    if (firebaseApp.b.f == null) {
                        throw new DatabaseException("Failed to get FirebaseDatabase instance: Can't determine Firebase Database URL. Be sure to include a Project ID in your configuration.");
                    }
                    StringBuilder builder = new StringBuilder("https://");
                    firebaseApp.a();
                    url = builder.append(firebaseApp.b.f).append("-default-rtdb.firebaseio.com").toString();
                }
                L3.F_2 database;
                synchronized (L3.F_2.class) {
                    if (TextUtils.isEmpty(url)) {
                        throw new DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.");
                    }
                    L3.G_2 component = (L3.G_2) firebaseApp.b(L3.G_2.class);
                    Preconditions.j(component, "Firebase Database component is not present.");
                    T3.I_2 parsedUrl = T3.N_2.a(url);
                    // The URL must point at the database root; any path part makes this throw.
                    if (!parsedUrl.a.isEmpty()) {
                        throw new DatabaseException("Specified Database URL '" + url
                                + "' is invalid. It should point to the root of a Firebase Database but it includes a path: "
                                + parsedUrl.a.toString());
                    }
                    database = component.Ɋ(parsedUrl.Ɋ);
                }
                IdeasActivity.sharedListener = database;
            }

            // Votes gathered for the previous account must not carry over to the new one.
            activity.ratedIdeaUids.clear();

            activity.ideasRef = IdeasActivity.sharedListener
                    .Ɋ()
                    .t("usersVotes");

            // A Polish default locale reads and writes the separate "_pl" nodes; every other
            // locale shares the plain ones.
            if ("pl".equals(Locale.getDefault().getLanguage())) {
                activity.ratingsRef = IdeasActivity.sharedListener
                        .Ɋ()
                        .t("ideas_pl");

                activity.userIdeasRef = IdeasActivity.sharedListener
                        .Ɋ()
                        .t("count_ideas_pl");

            } else {
                activity.ratingsRef = IdeasActivity.sharedListener
                        .Ɋ()
                        .t("ideas");

                activity.userIdeasRef = IdeasActivity.sharedListener
                        .Ɋ()
                        .t("count_ideas");
            }

            // The old query is handled with refreshListener before ideasQuery is replaced by the
            // new user's votes reference.
            if (activity.ideasQuery != null) {
                activity.ideasQuery.o(activity.refreshListener);
            }

            L3.D_2 userVotesRef = activity.ideasRef.t(activity.user.uid);
            activity.ideasQuery = userVotesRef;

            // Register the refresh listener for value events on the user's votes
            com.google.android.material.navigation.I_2 listener = activity.refreshListener;
            Q3.H_2 queryPath = (Q3.H_2) userVotesRef.b;
            V3.G_2 queryParams = (V3.G_2) userVotesRef.c;
            V3.H_2 querySpec = new V3.H_2(queryPath, queryParams);
            Q3.N_2 repo = (Q3.N_2) userVotesRef.a;
            userVotesRef.e(new Q3.A_2(repo, listener, querySpec));

            if (activity.optionsMenu != null) {
                activity.getMenuItem(R.id.menu_logout).setVisible(true).setEnabled(true);
            }

            // Only non-anonymous users that also pass the second check reserve their display name;
            // a missing or forbidden name opens the name dialog instead.
            if (!activity.currentUser.h2()
                    && ((zzac)activity.currentUser).b.g) {

                L3.D_2 usernamesRef = IdeasActivity.sharedListener
                        .Ɋ()
                        .t("usernames");

                String name = activity.currentUser.b2();
                if (
                        name != null
                        &&
                                ! IdeasActivity.containsForbiddenChars(name)) {

                    Task<Void> addNameResult = usernamesRef
                            .t(name)
                            .w(activity.currentUser.g2());

                    addNameResult.addOnCompleteListener(activity,new IdeaCallback(activity, 4));
                } else
                    activity.showNameDialog(false,
                            activity.user, activity.currentUser);
            }

            activity.updateUserInfo();
            activity.refreshQuery();

            // A phrase picked before login resumes the new idea dialog once signed in.
            if (activity.phrase != null) {
                activity.dismissDialog();
                activity.showNewIdeaDialog();
            }

        } else {
            // With no Firebase user, activity.user still holds the previous account, whose votes
            // reference is rebuilt and passed to o with refreshListener.
            if (activity.user != null) {
                if (activity.ideasQuery != null) {
                    activity.ideasQuery.o(activity.refreshListener);
                }
                activity.ideasQuery = activity.ideasRef.t(activity.user.uid);
                activity.ideasQuery.o(activity.refreshListener);
            }

            Logger2.info("IdeasActivity", "onAuthStateChanged: signed_out", null, 12);
            FirebaseAnalytics.getInstance(activity).Ɋ("signed_in", null);
            // Signed out counts as anonymous for the menu update below.
            anonymous = true;
        }

        // The menu is touched only after it exists; logout shows for non-anonymous users and login
        // for everyone else.
        if (activity.optionsMenu != null) {
            activity.getMenuItem(R.id.menu_logout).setVisible(!anonymous).setEnabled(!anonymous);
            activity.getMenuItem(R.id.menu_login).setVisible(anonymous).setEnabled(anonymous);
        }
    }
}
