/*
 * Finishes RegistrationActivity with RESULT_OK once a login request sees a signed-in,
 * non-anonymous user whose email is verified. Any other auth state change is ignored.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth

class RegistrationAuthListener(
    private val request: RegistrationActivity.Request,
    private val activity: RegistrationActivity
) : FirebaseAuth.AuthStateListener {
    override fun onAuthStateChanged(auth: FirebaseAuth) {
        val user = auth.currentUser
        if (user != null && !user.isAnonymous && request is RegistrationActivity.Request.Login && user.isEmailVerified) {
            activity.onLoginComplete()
            activity.setResult(Activity.RESULT_OK, activity.intent)
            activity.finish()
        }
    }
}
