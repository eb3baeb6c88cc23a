/*
 * Stores the resumed result and returns whatever RegistrationActivity.checkRegistration returns
 * for the same activity.
 */
package pl.bralavia.funnyweather.support

internal class RegistrationStateContinuation(private val registrationActivity: RegistrationActivity) {
    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return registrationActivity.checkRegistration()
    }
}
