// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;

public class ActionCodeSettings {
    private final String url;
    private final boolean handleCodeInApp;

    ActionCodeSettings(Builder b) {
        url = b.url;
        handleCodeInApp = b.handleCodeInApp;
    }

    public static Builder newBuilder() { return new Builder(); }

    public String getUrl() { return url; }

    public boolean canHandleCodeInApp() { return handleCodeInApp; }

    public static class Builder {
        private String url;
        private boolean handleCodeInApp;

        public Builder setUrl(String url) { this.url = url; return this; }

        public Builder setHandleCodeInApp(boolean v) { handleCodeInApp = v; return this; }

        public ActionCodeSettings build() { return new ActionCodeSettings(this); }
    }
}
