/*
 * Looks up the location on the location service's dispatcher with the flag set to false, where
 * ForcedRefreshLambda passes true; the caller suspends until the lookup finishes.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import app.location.LLocationService
import app.location.getLocationImpl

private class RefreshLambda(private val service: WeatherUpdaterService): suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return withContext(LLocationService.dispatcher) { LLocationService.getLocationImpl(service.app, false) }
    }
}
