/*
 * Suspends until the service's passive-location future completes and returns its value, or null at
 * once when none is set.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope

private class PassiveLocationAwaiter(private val service: WeatherUpdaterService): suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return service.passiveLocationFuture?.await()
    }
}
