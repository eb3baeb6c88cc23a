// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() { return errorCode; }
}
