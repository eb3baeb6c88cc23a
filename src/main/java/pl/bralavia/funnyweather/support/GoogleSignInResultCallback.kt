/*
 * A successful sign-in status hands the account to the activity's suspending onGoogleSignedIn; a
 * null result or a failed status is reported and a generic toast is shown.
 */
package pl.bralavia.funnyweather.support

import androidx.lifecycle.lifecycleScope
import app.launcher.ResultCallback
import app.util2.ToastLength
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import kotlinx.coroutines.launch
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter

/** Result of the Google sign-in started from [RegistrationActivity]. */
class GoogleSignInResultCallback(private val activity: RegistrationActivity) : ResultCallback {

    override fun onResult(result: Any?) {
        val signInResult = result as GoogleSignInResult?
        if (signInResult != null && signInResult.status.isSuccess) {
            // lifecycleScope cancels this coroutine when the activity is destroyed before
            // onGoogleSignedIn completes.
            activity.lifecycleScope.launch {
                activity.onGoogleSignedIn(signInResult.signInAccount)
            }
        } else {
            // A null result gives a null message, so the report text then ends in "null".
            val message = signInResult?.status?.statusMessage
            ErrorReporter.report(
                LogLevel.IDEAS_AUTH_ERR,
                "RegistrationActivity",
                "onActivityResult: Google sign in failed: " + message,
                null
            )
            ToastLength.showToastFromResource(
                activity,
                R.string.something_went_wrong,
                ToastLength.LENGTH_LONG
            )
        }
    }
}
