// Stand-in for the User Messaging Platform (UMP) consent SDK (not served here): consent is never
// required, so an info update succeeds with NOT_REQUIRED and no form is ever available.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
