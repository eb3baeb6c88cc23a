package app.consent

import android.app.Activity
import app.dispatch2.ConsentFailureListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import pl.bralavia.funnyweather.Analytics
import threading.handler.HandlerExecutor
import reporting.ErrorReporter

/**
 * Receives consent information updates and consent form loads.
 * Either loads the consent form when it is available, or sets the status to UPDATED_UNAVAILABLE.
 * In both cases the current canRequestAds state is passed on.
 */
class ConsentLoadCallback(val activityRef: WeakReference<Activity>?) :
    UserMessagingPlatform.OnConsentFormLoadSuccessListener, ConsentInformation.OnConsentInfoUpdateSuccessListener {

    /**
     * The form is stored before the status changes. With a null activityRef or a collected
     * activity, a required form is loaded but not shown.
     */
    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        ConsentManager.consentForm = form
        // Status 2: the form has to be shown right away
        if (ConsentManager.consentInformation.consentStatus != 2) {
            ConsentManager.setConsentStatus(ConsentStatus.LOADED_OPTIONAL)
        } else {
            ConsentManager.setConsentStatus(ConsentStatus.LOADED_REQUIRED)
            activityRef?.let { ref ->
                ref.get()?.let { activity ->
                    ConsentManager.consentForm?.show(activity, ConsentShowCallback(ref, true))
                }
            }
        }
    }

    override fun onConsentInfoUpdateSuccess() {
        if (ConsentManager.consentInformation.isConsentFormAvailable) {
            ConsentManager.setConsentStatus(ConsentStatus.LOADING)
            val application = ErrorReporter.app()
            // The same activity reference is passed on, so the form is shown only when the
            // original request asked for it.
            UserMessagingPlatform
              .loadConsentForm(application, ConsentLoadCallback(activityRef), ConsentFailureListener())
        } else {
            ConsentManager.setConsentStatus(ConsentStatus.UPDATED_UNAVAILABLE)
        }
        // canRequestAds is posted in both branches, whether or not a form is available.
        val helper = Analytics.helper
        val canRequestAds = ConsentManager.consentInformation.canRequestAds()
        (helper.sync as HandlerExecutor).execute(AnalyticsConsentTask(canRequestAds))
    }

}
