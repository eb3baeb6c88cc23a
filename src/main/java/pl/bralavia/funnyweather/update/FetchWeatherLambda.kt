/*
 * Wraps a weather download as a suspend lambda that takes a CoroutineScope and returns WusResult.
 * Each invoke builds a new WeatherDownloadCoroutine over a fresh WeatherUpdaterServiceLogic
 * wrapping the service. That coroutine is then passed as the block of coroutineScope. The scope
 * argument itself goes unused, and the new scope inherits the caller's coroutine context.
 */
package pl.bralavia.funnyweather.update

import app.weather.forecast.FillingQuery
import app.weather.forecast.ProviderInfo
import app.weather.forecast.WeatherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import app.util2.PerfTrace
import pl.bralavia.funnyweather.llocation.LLocation

class FetchWeatherLambda(
    private val trace: PerfTrace,
    private val location: LLocation,
    private val service: WeatherUpdaterService,
    private val provider: WeatherProvider?,
    private val info: ProviderInfo,
    private val query: FillingQuery,
    private val keepExisting: Boolean
) : suspend (CoroutineScope) -> WusResult {
    /**
     * WeatherDownloadCoroutine runs inside coroutineScope, so this returns only after all its
     * children finish. A failing child cancels its siblings and propagates.
     */
    override suspend operator fun invoke(scope: CoroutineScope): WusResult = coroutineScope(
        WeatherDownloadCoroutine(
            trace,
            WeatherUpdaterServiceLogic(service),
            location,
            info,
            provider,
            query,
            keepExisting
        )
    )
}
