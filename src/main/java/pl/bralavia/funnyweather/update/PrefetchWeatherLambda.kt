/*
 * Downloads weather from provider ahead of the main fetch, under the tag "prefetch". It returns
 * the raw bundle, or null when the download fails with any exception except cancellation. Failures
 * are handled by type: a WeatherException is reported, and when reportable the report is awaited
 * and the exception logged. A WusDownloadException goes to the service's onDownloadFailed. Any
 * other exception is reported and logged. fallbackProvider is used only in the log line.
 */
package pl.bralavia.funnyweather.update

import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.forecast.FillingQuery
import app.weather.forecast.ProviderInfo
import app.weather.forecast.WeatherProvider
import logging.LogLevel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.log.Logger2
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherproviders.WeatherException
import pl.bralavia.funnyweather.update.WeatherUpdaterServiceLogic.WusDownloadException
import reporting.ErrorReporter

class PrefetchWeatherLambda(
    private val provider: WeatherProvider,
    private val fallbackProvider: WeatherProvider,
    private val service: WeatherUpdaterService,
    private val location: LLocation,
    private val query: FillingQuery
) : suspend (CoroutineScope) -> ImmutableWeatherRawBundle? {
    override suspend operator fun invoke(scope: CoroutineScope): ImmutableWeatherRawBundle? {
        return try {
            Logger2.info(
                "WeatherUpdaterService", "downloadAndSendWeather: prefetching fill from " +
                        provider + "; original: " + fallbackProvider
            )
            val info = ProviderInfo(provider, false)
            service.downloadNewWeather(info, location, query, "prefetch")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled caller is not handed null as if the download
            // had merely failed.
            throw e
        } catch (e: Exception) {
            when (e) {
                is WeatherException -> {
                    val future = ErrorReporter.report(
                        LogLevel.WEATHER_EXCEPTION, "WeatherUpdaterService",
                        "downloadAndSendWeather (prefetch): ", e
                    )
                    if (e.reportable) {
                        // Waits, up to a timeout, for the report to complete before logging the
                        // exception.
                        future.awaitWithTimeout()
                        Logger2.reportException(true, e)
                    }
                }
                is WusDownloadException -> service.onDownloadFailed(e, "prefetch")
                else -> {
                    ErrorReporter.report(
                        "downloadAndSendWeather: prefetch", e
                    )
                    Logger2.reportException(true, e)
                }
            }
            // Every handled failure ends here, so callers see only null, never the exception.
            null
        }
    }
}
