/*
 * Shows a privacy or consent form from the settings screen when run as a suspend function, and
 * shows a long toast when neither form can be shown. If consent information exists and marks
 * privacy options as required, it suspends until the privacy options form reports back through
 * ContinuationCallback. Otherwise it shows the consent form cached in ConsentManager, if there is
 * one, and does not wait for it.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import app.consent.ConsentManager
import app.consent.ConsentShowCallback
import app.consent.ContinuationCallback
import java.lang.ref.WeakReference
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.R
import app.util2.AppUtils2
import app.util2.ToastLength

internal class PrivacyOptionsSuspendLambda(private val activity: SettingsActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val consentInfo = ConsentManager.consentInfo
        // res comes from the form's callback in the first branch, and in the other branch it
        // records whether a cached form existed. A null consentInfo falls through to the cached
        // form.
        val res = if (consentInfo != null && consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            // Resumed with the form's outcome once the privacy options form is dismissed
            suspendCoroutine<Boolean> { continuation ->
                val callback = ContinuationCallback(continuation)
                UserMessagingPlatform.showPrivacyOptionsForm(activity, callback)
            }
        } else {
            // The show callback is given a weak reference to the activity rather than the activity
            // itself.
            val wr = WeakReference(activity as Activity)
            val conForm: ConsentForm? = ConsentManager.consentForm
            if (conForm != null) {
                val showCallback = ConsentShowCallback(wr, false)
                conForm.show(activity, showCallback)
                // true means only that the form was shown, not that the user finished it.
                true
            } else {
                false
            }
        }
        if (!res) {
            AppUtils2.showToastFromResource(activity, R.string.consent_form_unavailable, ToastLength.LENGTH_LONG)
        }
    }
}
