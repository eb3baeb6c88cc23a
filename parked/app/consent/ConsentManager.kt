package app.consent

import android.app.Activity
import com.google.android.gms.internal.consent_sdk.zza
import com.google.android.gms.internal.consent_sdk.zzj
import consentsdk.ConsentRequestParams
import consentsdk.DialogShower
import consentsdk.SettingsResult
import errors.LogLevel
import flows.ReadOnlyStateHolder
import flows.StateFlowFactory
import java.lang.ref.WeakReference
import listeners.FailureListener
import reporting.ErrorReporter

/**
 * Manages:
 * - requesting for consent info update
 * - loading the consent form when it is available
 * - publishing the current [ConsentStatus]
 */

object ConsentManager {
    val requestParams = ConsentRequestParams(
      com.android.billingclient.api.H_2(1).apply { a = false })
    var consentForm: DialogShower? = null
    /**
     * Set on the first requestConsentInfo call; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var consentInformation: zzj

    val stateFlowSource = StateFlowFactory.create(ConsentStatus.UPDATING)
    val stateFlow = ReadOnlyStateHolder(stateFlowSource)

    /**
     * When fetchConsentIfAdFree is false, the callback gets a null reference, so a loaded form is
     * never shown automatically.
     */
    fun requestConsentInfo(fetchConsentIfAdFree: Boolean, activity: Activity) {
        if (!::consentInformation.isInitialized)
            consentInformation = zza.zza(ErrorReporter.app()).zzb()
        val ref: WeakReference<Activity>? =
          if (fetchConsentIfAdFree) WeakReference(activity) else null

        // UPDATING is published before the request, so ConsentStatusCheck waits for this request's
        // outcome instead of an older one.
        setConsentStatus(ConsentStatus.UPDATING)

        consentInformation.requestConsentInfoUpdate(activity,
                                                    requestParams,
                                                    ConsentLoadCallback(ref),
                                                    FailureListener(2))
    }

    /**
     * Retries until the compare-and-set succeeds with the value just read; the last writer wins.
     */
    fun setConsentStatus(d: ConsentStatus) {
        while (true) {
            val curState = stateFlowSource.value
            if (stateFlowSource.compareAndSet(curState, d)) return
        }
    }

    /**
     * Codes 2 and 4 both map to NO_NETWORK, and unknown codes map to BUG. For example, code 4 with
     * s "showForm" gives "showForm failed with code: 4 (timeout), and msg: ...".
     */
    fun logConsentError(h: SettingsResult, s: String) {
        ErrorReporter.report(
          h.code.let { when (it) {
              1    -> LogLevel.LIBRARY_FAIL
              2    -> LogLevel.NO_NETWORK
              3    -> LogLevel.BUG
              4    -> LogLevel.NO_NETWORK
              else -> LogLevel.BUG }
          },
          "ConsentManager",
          s + " failed with code: " + h.code + " (" + h.code.let { when (it) {
                                                              1    -> "internal_err"
                                                              2    -> "internet_err"
                                                              3    -> "invalid_operation"
                                                              4    -> "timeout"
                                                              else -> "unsupported"
                                                          } } + "), and msg: " + h.message
          )
    }
}
