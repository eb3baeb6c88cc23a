/*
 * Hands one fixed current-weather value to the persistent notification manager, which is created
 * lazily on first access through lazyHolder; the scope argument is unused.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.PersistentNotificationManager
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent

class SaveCurrentLambda(@JvmField val current: ImmutableLFWeatherCurrent) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PersistentNotificationManager.lazyHolder.value.updateWeather(this.current)
    }
}
