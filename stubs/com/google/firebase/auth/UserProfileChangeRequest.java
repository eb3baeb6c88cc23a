// Stand-in for Firebase Authentication (not served here): a local, in-process account store
// (e-mail/password and anonymous accounts, kept in a file in the app's files dir).
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    private final String displayName;
    private final boolean displayNameSet;
    private final Uri photoUri;
    private final boolean photoUriSet;

    UserProfileChangeRequest(String displayName, boolean displayNameSet, Uri photoUri, boolean photoUriSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
        this.photoUri = photoUri;
        this.photoUriSet = photoUriSet;
    }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUri() { return photoUri; }

    boolean hasDisplayName() { return displayNameSet; }

    boolean hasPhotoUri() { return photoUriSet; }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;
        private Uri photoUri;
        private boolean photoUriSet;

        public Builder setDisplayName(String name) {
            displayName = name;
            displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri uri) {
            photoUri = uri;
            photoUriSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet, photoUri, photoUriSet);
        }
    }
}
