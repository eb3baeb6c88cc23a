package pl.bralavia.funnyweather.support

import app.launcher.ResultCallback

/** Result of the login started from [IdeasActivity]: keeps or drops the phrase waiting for it. */
class IdeasLoginResultCallback(private val activity: IdeasActivity) : ResultCallback {

    override fun onResult(result: Any?) {
        val registrationResult = result as RegistrationResult
        val request = registrationResult.request
        // Only this request kind carries a follow-up. For other requests the phrase is left as it
        // was.
        if (request is RegistrationActivity.Request.Login.OrRegisterThenContinue) {
            // -1 is Activity.RESULT_OK
            if (registrationResult.resultCode == -1) {
                activity.phrase = request.next
            } else {
                // Any code other than OK, including a cancel, clears the pending follow-up.
                activity.phrase = null
            }
        }
    }
}
