/*
 * Runs the service's blocking computation on the calling coroutine's thread and returns its result
 * unchanged.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope

private class ServiceCallLambda(private val service: WeatherUpdaterService): suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return service.computeBlocking()
    }
}
