/*
 * Picks a JSON parser by kind. Kind 0 reads the first object of an array as current conditions.
 * Kind 1 reads the DailyForecasts array inside an object. Any other kind treats the whole response
 * as an array of forecasts.
 */
package app.weather.forecast

import app.db.WeatherJsonParser
import app.weather.accu.CurrentConditionsParser
import app.weather.accu.ForecastParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.llocation.LLocation

class ForecastParseTask(
    private val json: String,
    private val stationData: StationData,
    private val location: LLocation,
    private val kind: Int
) : WeatherParser {

    @Throws(JSONException::class)
    override fun parse(): WeatherJsonParser {
        // Only 0 and 1 are matched, so the hourly fetcher's 2, or any other value, takes the else
        // branch.
        return when (kind) {
            0 -> {
                // An empty array throws JSONException here, which parseTraced turns into
                // WeatherException.
                val current = JSONArray(json).getJSONObject(0)
                CurrentConditionsParser(current, stationData, location)
            }
            1 -> {
                val forecast = JSONObject(json)
                val forecasts = forecast.getJSONArray("DailyForecasts")
                ForecastParser(forecasts, stationData, location, 0)
            }
            else -> {
                val forecasts = JSONArray(json)
                ForecastParser(forecasts, stationData, location, 1)
            }
        }
    }
}
