package pl.bralavia.funnyweather.support

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards the signed-in account to RegistrationActivity.onGoogleSignedIn for this activity.
 */
internal suspend fun CoroutineScope.registrationSignInLambda(
    activity: RegistrationActivity,
    account: GoogleSignInAccount
) {
    activity.onGoogleSignedIn(account)
}
