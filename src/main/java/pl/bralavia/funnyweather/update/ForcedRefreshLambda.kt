/*
 * Looks up the location on the location service's dispatcher with the flag set to true, where
 * RefreshLambda passes false; the caller suspends until the lookup finishes.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import app.location.LLocationService
import app.location.getLocationImpl

private class ForcedRefreshLambda(private val service: WeatherUpdaterService): suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return withContext(LLocationService.dispatcher) { LLocationService.getLocationImpl(service.app, true) }
    }
}
