/*
 * Keeps process-wide consent state: the platform ConsentInformation, obtained on the first
 * request, the last loaded form and a state flow of ConsentStatus. requestConsentInfo resets the
 * status to UPDATING and asks for an update. ConsentLoadCallback then loads the form or marks it
 * unavailable, and each of these steps writes through setConsentStatus. Observers read stateFlow,
 * as ConsentStatusCheck does, and form errors are logged through logConsentError.
 */
package app.consent

import android.app.Activity
import app.dispatch2.ConsentFailureListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import logging.LogLevel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.lang.ref.WeakReference
import reporting.ErrorReporter

/**
 * Manages:
 * - requesting for consent info update
 * - loading the consent form when it is available
 * - publishing the current [ConsentStatus]
 */

object ConsentManager {
    val requestParams = ConsentRequestParameters.Builder()
      .setTagForUnderAgeOfConsent(false).build()
    var consentForm: ConsentForm? = null
    /**
     * Reading this before the first requestConsentInfo throws; consentInfo returns null in that
     * case instead.
     */
    lateinit var consentInformation: ConsentInformation

    /** Null until the first requestConsentInfo call. */
    val consentInfo: ConsentInformation?
        get() = if (::consentInformation.isInitialized) consentInformation else null

    val stateFlowSource = MutableStateFlow(ConsentStatus.UPDATING)
    val stateFlow = stateFlowSource.asStateFlow()

    fun requestConsentInfo(fetchConsentIfAdFree: Boolean, activity: Activity) {
        if (!::consentInformation.isInitialized)
            consentInformation = UserMessagingPlatform.getConsentInformation(ErrorReporter.app())
        // Without a reference the load callback still loads the form but cannot show it when
        // consent is required.
        val ref: WeakReference<Activity>? =
          if (fetchConsentIfAdFree) WeakReference(activity) else null

        setConsentStatus(ConsentStatus.UPDATING)

        consentInformation.requestConsentInfoUpdate(activity,
                                                    requestParams,
                                                    ConsentLoadCallback(ref),
                                                    ConsentFailureListener())
    }

    fun setConsentStatus(d: ConsentStatus) {
        while (true) {
            val curState = stateFlowSource.value
            // Retries only if another writer changed the value between the read and the swap; the
            // new status always wins.
            if (stateFlowSource.compareAndSet(curState, d)) return
        }
    }

    /**
     * The error code picks both the level and the label. For example, code 4 reports NO_NETWORK
     * with text ending (timeout), and msg: ..., while unknown codes report BUG and unsupported.
     */
    fun logConsentError(h: FormError, s: String) {
        ErrorReporter.report(
          h.errorCode.let { when (it) {
              1    -> LogLevel.LIBRARY_FAIL
              2    -> LogLevel.NO_NETWORK
              3    -> LogLevel.BUG
              4    -> LogLevel.NO_NETWORK
              else -> LogLevel.BUG }
          },
          "ConsentManager",
          s + " failed with code: " + h.errorCode + " (" + h.errorCode.let { when (it) {
                                                              1    -> "internal_err"
                                                              2    -> "internet_err"
                                                              3    -> "invalid_operation"
                                                              4    -> "timeout"
                                                              else -> "unsupported"
                                                          } } + "), and msg: " + h.message
          )
    }
}
