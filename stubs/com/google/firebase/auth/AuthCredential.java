// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();

    public abstract String getSignInMethod();
}
