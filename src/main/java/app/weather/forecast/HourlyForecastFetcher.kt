/*
 * Downloads the twelve-hour hourly forecast for a station code, following the same steps as the
 * daily fetcher. It logs, fetches with the API key, records the call in analytics, parses the
 * response as kind 2 and saves the raw JSON under "hourly" in the shared query map. It returns the
 * hours as an unmodifiable list of immutable records.
 */
package app.weather.forecast

import app.log.Logger2
import app.util4.UrlTemplate
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import java.util.Collections

class HourlyForecastFetcher(
    private val provider: AccuWeatherClient,
    private val stationData: StationData,
    private val location: LLocation,
    private val query: String,
    private val queryMap: HashMap<String, String>,
    private val includeCurrent: Boolean
) {
    /**
     * Each read issues a new request.
     */
    val fetch: List<ImmutableWeatherRaw>
        get() {
            val logTag = provider.logTag
            Logger2.info(
                logTag, buildString {
                    append("downloadWeatherData: querying hourly ")
                    // Here includeCurrent only changes the log message.
                    if (includeCurrent) {
                        append("for hourly & current weather")
                    } else {
                        append("for hourly weather")
                    }
                }
            )

            val hourlyUrl =
                "https://dataservice.accuweather.com/forecasts/v1/hourly/12hour/" +
                    stationData.code +
                    "?apikey="
            val jsonResponse =
                provider.apiClient.fetchWithKeyRetry(
                    UrlTemplate(
                        hourlyUrl,
                        provider.apiClient.apiKeyHolder.apiKey(),
                        "&details=true&metric=true"
                    )
                )
            // Recorded before parsing, so a failed parse is still counted.
            AnalyticsLogger.instance.logWeatherApiCall(query, provider.settings)

            // Kind 2 falls into ForecastParseTask's else branch, so the response must be a
            // top-level JSON array.
            val rawList = provider.parseTraced<MutableList<MutableWeatherRaw>>(
                "hourly", ForecastParseTask(
                    jsonResponse,
                    stationData,
                    location,
                    2
                )
            )

            // Overwrites any earlier "hourly" entry, and only after parsing succeeds.
            queryMap["hourly"] = jsonResponse

            return Collections.unmodifiableList(rawList.map { ImmutableWeatherRaw(it) })
        }
}
