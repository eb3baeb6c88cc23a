/*
 * Stores the resumed result and returns whatever RegistrationActivity.retryRegistration returns
 * when called with a null argument.
 */
package pl.bralavia.funnyweather.support

internal class RegistrationRetryContinuation(private val registrationActivity: RegistrationActivity) {
    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return registrationActivity.retryRegistration(null)
    }
}
