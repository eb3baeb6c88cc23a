// Stand-in for the Firebase Realtime Database (not served here): the local database opens no web
// socket; this is only the error type that the copied socket code passes around.
package com.google.firebase.database.tubesock;

public class WebSocketException extends RuntimeException {
    public WebSocketException(String message) { super(message); }

    public WebSocketException(String message, Throwable cause) { super(message, cause); }
}
