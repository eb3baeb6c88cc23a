/*
 * Handles the registration screen's buttons, with one listener instance per kind. Validation
 * errors are shown on the email field, and Google sign-in and the password-reset email go through
 * the activity's clients. The legal pages open in a browser with a registration UTM source.
 */
package pl.bralavia.funnyweather.support

import android.text.TextUtils
import android.view.View
import analytics.AnalyticsEvents
import app.work.CoroutineLauncher
import lifecycle.LifecycleScopes
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import app.util2.AppUtils

class RegistrationClickListener(
    private val activity: RegistrationActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val self = this.activity
        // kind picks the button. 0 sends the email action, 1 launches RegistrationLambda, 2
        // starts Google sign-in, 3 opens the privacy policy, and anything else opens the terms.
        when (this.kind) {
            0 -> {
                val email = self.emailTextView.text.toString()
                // An empty field gets the required error. A non-empty value must match
                // EMAIL_PATTERN before the reset email is sent; otherwise the invalid-email error
                // is shown.
                if (TextUtils.isEmpty(email)) {
                    AppUtils.setErrorWithColor(self.emailTextView, self.getTextRes(R.string.error_field_required))
                } else if (!TextUtils.isEmpty(email) && RegistrationActivity.EMAIL_PATTERN.matcher(email).matches()) {
                    val auth = self.authClient
                    // Completion is handled by PasswordResetListener on this activity.
                    auth.sendPasswordResetEmail(email).addOnCompleteListener(
                        PasswordResetListener(self)
                    )
                } else {
                    AppUtils.setErrorWithColor(self.emailTextView, self.getTextRes(R.string.error_invalid_email))
                }
            }
            1 -> {
                // RegistrationLambda runs in the activity's lifecycle scope.
                CoroutineLauncher.launch(LifecycleScopes.scopeOf(self), null, RegistrationLambda(self))
            }
            2 -> {
                AnalyticsEvents.log(AnalyticsLogger.instance, "RegistrationActivity", "sign_in_google_button")
                // Clears old field errors before handing off to the Google sign-in launcher.
                self.emailTextView.error = null
                self.passwordTextView.error = null
                self.signInLauncher.launch(self.googleApiClient)
            }
            3 -> {
                // The page is chosen by whether the UI language is Polish.
                AppUtils.viewUrl(
                    self,
                    AppUtils.appendUtmSource(
                        if (LocaleHelper.isPolishLanguage(self))
                            "https://app.example/pl/pp"
                        else
                            "https://app.example/privacy",
                        "registration",
                    )
                )
                AnalyticsEvents.log(AnalyticsLogger.instance, "RegistrationActivity", "privacy_policy_visited")
            }
            else -> {
                // The fragment is added to the base address before appendUtmSource receives it.
                AppUtils.viewUrl(
                    self,
                    AppUtils.appendUtmSource(
                        (if (LocaleHelper.isPolishLanguage(self))
                            "https://app.example/pl/eula-pl"
                        else
                            "https://app.example/eula"
                        ) + "#user-content",
                        "registration"
                    )
                )
                // Unlike the privacy branch, this event goes straight to logEvent rather than
                // through AnalyticsEvents.
                AnalyticsLogger.instance.logEvent(null, "terms_visited")
            }
        }
    }
}
