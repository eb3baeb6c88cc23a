/*
 * Returns the shared PhraseLookup, building it from the service's app on first use and storing it
 * for later calls. Locking on the companion stops two concurrent callers from building two
 * instances.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import app.weather.phrases.PhraseLookup

private class SettingsStoreLambda(private val service: WeatherUpdaterService): suspend (CoroutineScope) -> PhraseLookup {
    override suspend fun invoke(scope: CoroutineScope): PhraseLookup {
        return synchronized(PhraseLookup.Companion) {
            PhraseLookup.instance ?: PhraseLookup(service.app).also { PhraseLookup.instance = it }
        }
    }
}
