package pl.bralavia.funnyweather.support

import android.app.Activity
import app.parcel.AuthStateCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.zzac

class RegistrationAuthListener(
    private val request: RegistrationActivity.Request,
    private val activity: RegistrationActivity
) : AuthStateCallback {
    override fun onAuthStateChanged(auth: FirebaseAuth) {
        val user = auth.e
        // Finishes with RESULT_OK only for a Login request with a user who passes both checks.
        // Other auth changes are ignored, and the activity stays open.
        if (user != null && !user.h2() && request is RegistrationActivity.Request.Login && (user as zzac).b.g) {
            activity.onLoginComplete()
            activity.setResult(Activity.RESULT_OK, activity.intent)
            activity.finish()
        }
    }
}
