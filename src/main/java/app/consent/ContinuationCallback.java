/*
 * Bridges the UMP consent form's dismissal callback to a suspended coroutine. A null FormError
 * resumes the stored continuation with true; an error is first logged through ConsentManager under
 * the label showAdditionalSettings, then the continuation is resumed with false.
 */
package app.consent;

import kotlin.coroutines.Continuation;

public final class ContinuationCallback implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
    public final Continuation continuation;

    public ContinuationCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormDismissed(com.google.android.ump.FormError settingsResult) {
        Continuation continuation = this.continuation;
        if (settingsResult == null) {
            continuation.resumeWith(true);
            return;
        }

        ConsentManager.INSTANCE.logConsentError(settingsResult, "showAdditionalSettings");
        continuation.resumeWith(false);
    }

}
