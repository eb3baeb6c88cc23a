/*
 * Handles dismissal of the consent form. Any form error is logged and, unless suppressErrorToast
 * is set, shown as a long toast. If the activity is still alive, fresh consent info is requested
 * with no activity reference, so no form is shown again automatically. A ConsentHost activity then
 * has consentPending cleared and onConsentFinished called. ConsentChangedTask is posted to the
 * main handler in every case.
 */
package app.consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import java.lang.ref.WeakReference
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.MainActivity
import reporting.ErrorReporter
import app.util2.ToastLength

/**
 * Called when the consent form has been dismissed.
 */
class ConsentShowCallback(val activityRef: WeakReference<*>,
                          val suppressErrorToast: Boolean) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(consentError: FormError?) {
        val ref = activityRef
        consentError?.let {
            ConsentManager.logConsentError(it, "showForm")
            if (!suppressErrorToast) {
                val application = ErrorReporter.app()
                ToastLength.showToastFromResource(application,
                                                  R.string.consent_form_unavailable,
                                                  ToastLength.LENGTH_LONG)
            }
        }

        (ref.get() as Activity?)?.let { activity ->
            ConsentManager.requestConsentInfo(false, activity)
            // Any ConsentHost reaching here must be a MainActivity, since it is cast without a
            // check.
            if (activity is ConsentHost) {
                val mainActivity = activity as MainActivity
                mainActivity.consentPending = false
                mainActivity.onConsentFinished()
            }
        }
        BaseApplication.mainHandler.post(ConsentChangedTask())
    }
}
