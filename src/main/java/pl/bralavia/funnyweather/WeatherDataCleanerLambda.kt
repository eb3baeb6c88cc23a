package pl.bralavia.funnyweather

import kotlinx.coroutines.CoroutineScope

/** The cleanup body that WeatherDataCleaner2 (kind 1) runs in a coroutine: returns the bytes freed. */
class WeatherDataCleaner(private val application: BaseApplication) : suspend (CoroutineScope) -> Long {
    override suspend fun invoke(p1: CoroutineScope): Long = application.doCleanup()
}
