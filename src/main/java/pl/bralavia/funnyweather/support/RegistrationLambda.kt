/*
 * Wraps the registration activity as a suspend callback whose invocation just runs
 * performRegistration on it.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope

internal class RegistrationLambda(
    private val activity: RegistrationActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.performRegistration()
    }
}
