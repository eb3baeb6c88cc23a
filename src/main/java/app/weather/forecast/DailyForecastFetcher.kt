/*
 * Downloads the five-day daily forecast for a station code, logs the API call and parses the
 * response as kind 1. It stores the raw JSON under "daily" in the shared query map and returns the
 * parsed days as an unmodifiable list of immutable records.
 */
package app.weather.forecast

import app.log.Logger2
import app.util4.UrlTemplate
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import java.util.Collections

class DailyForecastFetcher(
    private val provider: AccuWeatherClient,
    private val stationData: StationData,
    private val location: LLocation,
    private val query: String,
    private val queryMap: HashMap<String, String>
) {
    /**
     * Each read issues a new request.
     */
    val fetch: List<ImmutableWeatherRaw>
        get() {
            val logTag = provider.logTag
            Logger2.info(logTag, "downloadWeatherData: querying daily")
            // The URL stops at "?apikey="; the key and the details and metric suffix are passed
            // separately to UrlTemplate.
            val forecastUrl =
                "https://dataservice.accuweather.com/forecasts/v1/daily/5day/" +
                    stationData.code +
                    "?apikey="
            val jsonResponse = provider.apiClient.fetchWithKeyRetry(
                UrlTemplate(
                    forecastUrl,
                    provider.apiClient.apiKeyHolder.apiKey(),
                    "&details=true&metric=true"
                )
            )
            // Logged before parsing, so a response that fails to parse still counts as a call.
            AnalyticsLogger.instance.logWeatherApiCall(query, provider.settings)

            val rawList = provider.parseTraced<MutableList<MutableWeatherRaw>>(
                "daily", ForecastParseTask(
                    jsonResponse,
                    stationData,
                    location,
                    1
                )
            )

            // Stored only after parsing succeeds; a parse failure leaves the map unchanged.
            queryMap["daily"] = jsonResponse

            return Collections.unmodifiableList(rawList.map { ImmutableWeatherRaw(it) })
        }
}
