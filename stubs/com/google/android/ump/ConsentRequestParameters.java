// Stand-in for the User Messaging Platform (UMP) consent SDK (not served here): consent is never
// required, so an info update succeeds with NOT_REQUIRED and no form is ever available.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
