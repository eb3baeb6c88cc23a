package app.dispatch2

import app.consent.ConsentManager
import app.consent.ConsentState
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/** Marks consent as unavailable and logs the error when the consent info or form can't be had. */
class ConsentFailureListener :
    ConsentInformation.OnConsentInfoUpdateFailureListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener {

    override fun onConsentInfoUpdateFailure(formError: FormError) {
        ConsentManager.setConsentStatus(ConsentState.UPDATED_UNAVAILABLE)
        ConsentManager.logConsentError(formError, "requestConsentInfoUpdate")
    }

    override fun onConsentFormLoadFailure(formError: FormError) {
        ConsentManager.setConsentStatus(ConsentState.UPDATED_UNAVAILABLE)
        ConsentManager.logConsentError(formError, "loadConsentForm")
    }
}
