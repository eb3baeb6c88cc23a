/*
 * Fetches the current conditions for one station through the provider, with the caller's query
 * string and shared query map. A WeatherException is reported and turned into null, so a missing
 * current reading doesn't stop the caller.
 */
package app.weather.forecast

import app.log.Logger2
import logging.LogLevel
import reporting.ErrorReporter
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException

class CurrentWeatherFetcher(
    private val provider: AccuWeatherClient,
    private val stationData: StationData,
    private val location: LLocation,
    private val query: String,
    private val queryMap: HashMap<String, String>
) {
    /**
     * Each read performs a new download; nothing is cached.
     */
    val fetch: ImmutableWeatherRaw?
        get() {
            return try {
                // The call runs with AccuWeatherClient's companion as the implicit receiver.
                with(AccuWeatherClient) {
                    provider.downloadCurrentConditions(stationData, location, query, queryMap)
                }
            } catch (e: WeatherException) {
                // Reportable errors go to Logger2; the rest are only logged at WEATHER_EXCEPTION
                // level under the provider's tag.
                if (e.reportable) {
                    Logger2.reportException(true, e)
                } else {
                    ErrorReporter.report(
                        LogLevel.WEATHER_EXCEPTION,
                        provider.logTag,
                        "downloadWeatherData: unable to fetch current",
                        e
                    )
                }
                // Exceptions other than WeatherException are not caught.
                null
            }
        }
}
