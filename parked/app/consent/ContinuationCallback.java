package app.consent;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

public final class ContinuationCallback implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
    public final Continuation continuation;

    public ContinuationCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormDismissed(com.google.android.ump.FormError settingsResult) {
        Continuation continuation = this.continuation;
        // A null result counts as success and resumes with true; any other result is logged, then
        // resumes with false.
        if (settingsResult == null) {
            int b = Result.b;
            continuation.resumeWith(true);
            return;
        }

        ConsentManager.logConsentError(settingsResult, "showAdditionalSettings");
        int b = Result.b;
        continuation.resumeWith(false);
    }

}
