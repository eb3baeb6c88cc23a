// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sign-in, sign-up and account changes all read and write one LocalStore JSON record while holding
 * that store's lock. Each call returns a task that has already completed, whereas the real SDK
 * completes it only after a round trip to the service. Auth-state listeners are still called
 * later, from a post to the main thread.
 */
public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** Changing e-mail, password or deleting needs a sign-in within this window. */
    private static final long RECENT_LOGIN_MS = 5 * 60 * 1000L;

    private static FirebaseAuth instance;

    final LocalStore store;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String languageCode;
    private long lastSignInAt;

    private FirebaseAuth(LocalStore store) {
        this.store = store;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth(new LocalStore(storeFile()));
        return instance;
    }

    /**
     * The app argument is ignored, so every app shares this one local store, unlike the real SDK,
     * which keeps one instance per FirebaseApp.
     */
    public static FirebaseAuth getInstance(FirebaseApp app) { return getInstance(); }

    /** The store file lives in the default app's files dir; with no app the store stays in memory. */
    private static File storeFile() {
        try {
            // The real getInstance throws IllegalStateException when no default app exists; this
            // stub catches that case and carries on.
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new File(context.getFilesDir(), "local_auth.json");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public FirebaseUser getCurrentUser() {
        String uid = store.currentUid();
        return uid == null ? null : new FirebaseUser(this, uid);
    }

    /**
     * The code is stored but never read here, unlike the real SDK, which uses it to localize the
     * e-mails and messages it sends.
     */
    public void setLanguageCode(String code) { languageCode = code; }

    /** Like the real service, a new listener is told the current state once. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) { listeners.remove(listener); }

    private void notifyStateChanged() {
        main.post(() -> {
            for (AuthStateListener l : listeners) l.onAuthStateChanged(this);
        });
    }

    private Task<AuthResult> signedIn(String uid) {
        synchronized (store) {
            store.setCurrentUid(uid);
            lastSignInAt = System.currentTimeMillis();
        }
        notifyStateChanged();
        FirebaseUser user = new FirebaseUser(this, uid);
        return Tasks.forResult(() -> user);
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser current = getCurrentUser();
        if (current != null && current.isAnonymous()) return Tasks.forResult(() -> current);
        String uid;
        synchronized (store) {
            uid = store.newAccount(null, null);
        }
        return signedIn(uid);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (store) {
            Exception bad = checkNewCredentials(email, password, null);
            if (bad != null) return Tasks.forException(bad);
            return signedIn(store.newAccount(normalize(email), password));
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (store) {
            String uid = store.uidForEmail(normalize(email));
            if (uid == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no account with this e-mail."));
            }
            if (!store.passwordMatches(uid, password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."));
            }
            return signedIn(uid);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof EmailAuthCredential) {
            EmailAuthCredential c = (EmailAuthCredential) credential;
            return signInWithEmailAndPassword(c.email, c.password);
        }
        // Any credential other than e-mail/password fails here with ERROR_OPERATION_NOT_ALLOWED,
        // whereas the real service signs in with any provider enabled for the project.
        return Tasks.forException(unsupported(credential));
    }

    /** No mail leaves the device; the address only has to belong to an account here. */
    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (store) {
            if (store.uidForEmail(normalize(email)) == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no account with this e-mail."));
            }
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        boolean changed;
        synchronized (store) {
            changed = store.currentUid() != null;
            store.setCurrentUid(null);
        }
        if (changed) notifyStateChanged();
    }

    // --- operations of FirebaseUser ---

    Task<Void> updateProfile(FirebaseUser user, UserProfileChangeRequest request) {
        synchronized (store) {
            if (!store.exists(user.uid)) return Tasks.forException(userGone());
            if (request.hasDisplayName()) store.setField(user.uid, "displayName", request.getDisplayName());
        }
        return Tasks.forResult(null);
    }

    Task<Void> updateEmail(FirebaseUser user, String email) {
        synchronized (store) {
            Exception bad = checkSensitive(user);
            if (bad == null) bad = checkNewCredentials(email, null, user.uid);
            if (bad != null) return Tasks.forException(bad);
            store.setField(user.uid, "email", normalize(email));
            store.setField(user.uid, "emailVerified", null);
        }
        return Tasks.forResult(null);
    }

    Task<Void> updatePassword(FirebaseUser user, String password) {
        synchronized (store) {
            Exception bad = checkSensitive(user);
            if (bad == null && (password == null || password.length() < 6)) bad = weakPassword();
            if (bad != null) return Tasks.forException(bad);
            store.setPassword(user.uid, password);
        }
        return Tasks.forResult(null);
    }

    Task<Void> markEmailVerified(FirebaseUser user) {
        synchronized (store) {
            if (!store.exists(user.uid)) return Tasks.forException(userGone());
            if (store.field(user.uid, "email") == null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_MISSING_EMAIL", "The account has no e-mail."));
            }
            store.setField(user.uid, "emailVerified", "true");
        }
        return Tasks.forResult(null);
    }

    Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        if (!(credential instanceof EmailAuthCredential)) return Tasks.forException(unsupported(credential));
        EmailAuthCredential c = (EmailAuthCredential) credential;
        synchronized (store) {
            if (!store.exists(user.uid)) return Tasks.forException(userGone());
            // A credential that belongs to another account fails here as a wrong password, whereas
            // the real SDK reports a user mismatch with FirebaseAuthInvalidUserException.
            if (!user.uid.equals(store.uidForEmail(normalize(c.email))) || !store.passwordMatches(user.uid, c.password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."));
            }
            lastSignInAt = System.currentTimeMillis();
        }
        return Tasks.forResult(null);
    }

    Task<Void> reload(FirebaseUser user) {
        synchronized (store) {
            if (!store.exists(user.uid)) return Tasks.forException(userGone());
        }
        return Tasks.forResult(null);
    }

    Task<Void> deleteUser(FirebaseUser user) {
        boolean wasCurrent;
        synchronized (store) {
            Exception bad = checkSensitive(user);
            if (bad != null) return Tasks.forException(bad);
            wasCurrent = user.uid.equals(store.currentUid());
            store.delete(user.uid);
        }
        if (wasCurrent) notifyStateChanged();
        return Tasks.forResult(null);
    }

    // --- checks ---

    private Exception checkSensitive(FirebaseUser user) {
        if (!store.exists(user.uid)) return userGone();
        // The window runs from the last sign-in or reauthentication in this process, for any
        // account, kept in one field; the real service checks the user's own sign-in time. After a
        // restart lastSignInAt is 0, so a persisted current user must sign in or reauthenticate
        // before these operations succeed.
        if (System.currentTimeMillis() - lastSignInAt > RECENT_LOGIN_MS) {
            return new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
        }
        return null;
    }

    private Exception checkNewCredentials(String email, String password, String ownUid) {
        String e = normalize(email);
        if (e == null || !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The e-mail address is badly formatted.");
        }
        String owner = store.uidForEmail(e);
        if (owner != null && !owner.equals(ownUid)) {
            return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The e-mail address is already in use by another account.");
        }
        if (ownUid == null && (password == null || password.length() < 6)) return weakPassword();
        return null;
    }

    private static Exception weakPassword() {
        return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The password must be at least 6 characters long.");
    }

    private static Exception userGone() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The account no longer exists.");
    }

    private static Exception unsupported(AuthCredential c) {
        return new FirebaseAuthException("ERROR_OPERATION_NOT_ALLOWED",
                "Only e-mail/password accounts are available here, not " + (c == null ? "null" : c.getProvider()));
    }

    private static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Accounts as JSON: {"current": uid, "users": {uid: {email, salt, hash, displayName, ...}}}.
     * Written back to the file after every change when a file is given.
     */
    static final class LocalStore {
        private final File file;
        private JSONObject root;

        LocalStore(File file) {
            this.file = file;
            root = load();
        }

        private JSONObject load() {
            if (file != null && file.isFile()) {
                try {
                    return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // An unreadable store starts over empty.
                }
            }
            JSONObject o = new JSONObject();
            try {
                o.put("users", new JSONObject());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }

        private void save() {
            if (file == null) return;
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                return;
            }
            tmp.renameTo(file);
        }

        private JSONObject users() { return root.optJSONObject("users"); }

        private JSONObject user(String uid) { return users().optJSONObject(uid); }

        synchronized String currentUid() {
            String uid = root.optString("current", null);
            return uid != null && user(uid) != null ? uid : null;
        }

        synchronized void setCurrentUid(String uid) {
            if (uid == null) root.remove("current");
            else put(root, "current", uid);
            save();
        }

        synchronized boolean exists(String uid) { return user(uid) != null; }

        synchronized String newAccount(String email, String password) {
            String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            JSONObject u = new JSONObject();
            put(users(), uid, u);
            if (email != null) put(u, "email", email);
            if (password != null) setPasswordOf(u, password);
            put(u, "createdAt", System.currentTimeMillis());
            save();
            return uid;
        }

        synchronized String uidForEmail(String email) {
            if (email == null) return null;
            for (Iterator<String> it = users().keys(); it.hasNext(); ) {
                String uid = it.next();
                if (email.equals(users().optJSONObject(uid).optString("email", null))) return uid;
            }
            return null;
        }

        synchronized String field(String uid, String name) {
            JSONObject u = user(uid);
            return u == null ? null : u.optString(name, null);
        }

        synchronized void setField(String uid, String name, String value) {
            JSONObject u = user(uid);
            if (u == null) return;
            if (value == null) u.remove(name);
            else put(u, name, value);
            save();
        }

        synchronized void setPassword(String uid, String password) {
            JSONObject u = user(uid);
            if (u == null) return;
            setPasswordOf(u, password);
            save();
        }

        synchronized boolean passwordMatches(String uid, String password) {
            JSONObject u = user(uid);
            if (u == null || password == null || !u.has("salt")) return false;
            byte[] salt = Base64.decode(u.optString("salt"), Base64.NO_WRAP);
            return MessageDigest.isEqual(hash(salt, password), Base64.decode(u.optString("hash"), Base64.NO_WRAP));
        }

        synchronized void delete(String uid) {
            users().remove(uid);
            if (uid.equals(root.optString("current", null))) root.remove("current");
            save();
        }

        private static void setPasswordOf(JSONObject u, String password) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            put(u, "salt", Base64.encodeToString(salt, Base64.NO_WRAP));
            put(u, "hash", Base64.encodeToString(hash(salt, password), Base64.NO_WRAP));
        }

        private static byte[] hash(byte[] salt, String password) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(salt);
                return md.digest(password.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void put(JSONObject o, String k, Object v) {
            try {
                o.put(k, v);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
