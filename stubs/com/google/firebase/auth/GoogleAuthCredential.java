// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;

/** A Google ID/access token pair; the local store accepts no Google credentials (sign-in with it fails). */
public class GoogleAuthCredential extends AuthCredential {
    final String idToken;
    final String accessToken;

    GoogleAuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    @Override public String getProvider() { return GoogleAuthProvider.PROVIDER_ID; }

    @Override public String getSignInMethod() { return GoogleAuthProvider.GOOGLE_SIGN_IN_METHOD; }
}
