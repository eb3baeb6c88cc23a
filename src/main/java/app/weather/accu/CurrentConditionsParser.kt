/*
 * Turns one current-conditions JSON object into a single CURRENT weather record. createArray reads
 * the icon first, then reads each measurement in its own try block. A missing or malformed field
 * is logged and left unset, while the other fields still parse. Only the timestamp gets a
 * substitute value. The icon fallback waits until all fields are read, and normalize runs last.
 */
package app.weather.accu

import app.weather.bundle.TimeType
import app.weather.forecast.StationData
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.PressureUnit
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.UnitCodeResolver
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException

class CurrentConditionsParser(
    database: Any,
    stationData: StationData,
    location: LLocation
) : AccuParserBase(database, stationData, location) {

    override fun createArray(): Any {
        // Requires the database passed at construction to be a JSONObject; any other type makes
        // this cast throw ClassCastException, which nothing here catches.
        val currentConditions = (database as JSONObject)
        val raw: MutableWeatherRaw = newRawForType(TimeType.CURRENT)

        // The condition comes from the icon, or is derived from the data if the icon is unusable.
        var deriveCondition = false
        try {
            // A missing WeatherIcon key throws JSONException and a code rejected by iconFromCode
            // throws WeatherException; both turn on the deferred fallback.
            val icon = currentConditions.getInt("WeatherIcon")
            raw.condition = AccuJson.iconFromCode(icon)
        } catch (e: JSONException) {
            logError("(current conds) ", e)
            // This fallback is applied after the fields below are read, so it sees the parsed
            // data.
            deriveCondition = true
        } catch (e: WeatherException) {
            logError("(current conds) ", e)
            deriveCondition = true
        }

        // Parse optional fields, logging errors as needed.
        try {
            raw.temp = readMetricValue("Temperature")
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        try {
            raw.apparentTemperature = readMetricValue("RealFeelTemperature")
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        try {
            // CloudCover is a percentage turned into a fraction, e.g. 75 becomes 0.75.
            raw.clouds = currentConditions.getDouble("CloudCover") / 100.0
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        try {
            // Dividing by 100.0 keeps the fraction, e.g. 64 becomes 0.64 rather than integer 0.
            raw.humidity = currentConditions.getInt("RelativeHumidity") / 100.0
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        try {
            raw.dewPoint = readMetricValue("DewPoint")
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        try {
            // Pressure comes from the Metric entry of the Pressure object, with HPA as both unit
            // arguments.
            raw.pressure =
                AccuJson.readUnitValue(
                    "Metric", currentConditions.getJSONObject("Pressure"),
                    PressureUnit.HPA, UnitCodeResolver(12), PressureUnit.HPA
                )
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        try {
            raw.uvIndex = currentConditions.getInt("UVIndex")
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        // Parse precipitation summary
        try {
            val precip = currentConditions.getJSONObject("PrecipitationSummary")
                .getJSONObject("Precipitation")

            raw.precipIntensity = AccuJson.readUnitValue(
                "Metric",
                precip,
                PrecipitationUnit.MMH, UnitCodeResolver(14), PrecipitationUnit.MMH
            )

            // if intensity is > 0, set a basic probability
            if (raw.precipIntensity > 0.0) {
                // Only a positive intensity gets this minimal probability; zero leaves the field
                // untouched, and a failed read above skips this block entirely.
                raw.precipProbability = 0.01
            }
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        // Parse wind
        try {
            // Speed and bearing share one try block, so a missing Speed also leaves windBearing
            // unread.
            val windObject = currentConditions.getJSONObject("Wind")
            raw.wind =
                AccuJson.readUnitValue(
                    "Metric",
                    windObject.getJSONObject("Speed"),
                    AppSettings.KMH,
                    UnitCodeResolver(13),
                    AppSettings.MS
                )
            raw.windBearing = windObject.getJSONObject("Direction").getInt("Degrees")
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        // Parse optional wind gust
        try {
            val gustObject = currentConditions.getJSONObject("WindGust")
            raw.windGust =
                AccuJson.readUnitValue(
                    "Metric",
                    gustObject.getJSONObject("Speed"),
                    AppSettings.KMH,
                    UnitCodeResolver(13),
                    AppSettings.MS
                )
        } catch (e: JSONException) {
            logError("(current conds) ", e)
        }
        // Set timestamp
        try {
            val time = currentConditions.getLong("EpochTime")
            // EpochTime is in seconds; times 1000 gives milliseconds.
            raw.timestamp = time * 1000
        } catch (e: JSONException) {
            logError("(current conds) ", e)
            // A missing EpochTime falls back to the current clock instead of leaving the record
            // untimed.
            raw.timestamp = System.currentTimeMillis()
        }
        if (deriveCondition) {
            // Runs after every field above is set, so getCondition receives the fully populated
            // record.
            raw.condition = getCondition(raw)
        }
        // normalize comes after the fallback, so it sees the final condition.
        raw.normalize()
        return raw
    }

    /**
     * Reads the Metric entry of the named sub-object; a missing sub-object makes getJSONObject
     * throw JSONException, which each caller catches and logs.
     */
    fun readMetricValue(elementName: String): Double {
        return AccuJson.readMetric("Metric", (database as JSONObject).getJSONObject(elementName))
    }
}
