package app.weather.forecast

import app.db.WeatherJsonParser
import org.json.JSONException

/** Makes the parser of one downloaded document; parsing the JSON may throw JSONException. */
fun interface WeatherParser {
    @Throws(JSONException::class)
    fun parse(): WeatherJsonParser
}
