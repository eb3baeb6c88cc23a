// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;


import com.google.android.gms.tasks.Task;

/** A signed-in account; a view onto its record in the local account store. */
public class FirebaseUser {
    final FirebaseAuth auth;
    final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() { return uid; }

    public String getEmail() { return auth.store.field(uid, "email"); }

    public String getDisplayName() { return auth.store.field(uid, "displayName"); }

    public boolean isAnonymous() { return auth.store.field(uid, "email") == null; }

    public boolean isEmailVerified() { return "true".equals(auth.store.field(uid, "emailVerified")); }

    public Task<Void> updateProfile(UserProfileChangeRequest request) { return auth.updateProfile(this, request); }

    public Task<Void> updateEmail(String email) { return auth.updateEmail(this, email); }

    public Task<Void> updatePassword(String password) { return auth.updatePassword(this, password); }

    /** No mail leaves the device: the local store owns the address, so sending marks it verified. */
    public Task<Void> sendEmailVerification() { return auth.markEmailVerified(this); }

    public Task<Void> reauthenticate(AuthCredential credential) { return auth.reauthenticate(this, credential); }

    public Task<Void> reload() { return auth.reload(this); }

    public Task<Void> delete() { return auth.deleteUser(this); }

    @Override public boolean equals(Object o) { return o instanceof FirebaseUser && ((FirebaseUser) o).uid.equals(uid); }

    @Override public int hashCode() { return uid.hashCode(); }
}
