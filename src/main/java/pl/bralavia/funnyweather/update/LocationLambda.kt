/*
 * Resolves names for one fixed location through LocationHelper, passing false as the second
 * argument, and hands that result unchanged to the awaiting coroutine.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.llocation.LLocation

private class LocationLambda(private val location: LLocation): suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return LocationHelper.resolveLocationNames(location, false)
    }
}
