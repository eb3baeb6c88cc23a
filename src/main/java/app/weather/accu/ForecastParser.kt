/*
 * Turns an array of forecast JSON objects into a list of weather records: daily records when mode
 * is MODE_DAILY, hourly records for any other mode. createArray calls parseItem for each index.
 * parseItem builds one record per item. A missing item or timestamp rejects that item, while every
 * other bad field is logged and skipped. Both modes finish in parseCommonFields, which reads
 * precipitation, snow, clouds and wind. It falls back to getCondition when no valid condition was
 * set.
 */
package app.weather.accu

import app.futures.support.FutureUtils
import app.weather.accu.AccuJson.optionalUnitValue
import common.ErrorMessages
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherCondition
import app.weather.forecast.StationData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.UnitCodeResolver
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException

/**
 * Parses forecast data from an Accu Weather JSON response.
 *
 * @param jsonObject The root JSONArray containing the forecast data.
 * @param stationData The data for the specific weather station.
 * @param location The location for which the forecast is being parsed.
 * @param mode The type of forecast to parse (hourly or daily).
 */
class ForecastParser(
    jsonObject: JSONArray,
    stationData: StationData,
    location: LLocation,
    val mode: Int
) : AccuParserBase(jsonObject, stationData, location) {

    /**
     * count is fixed from the array length at construction and also presizes results.
     */
    val count: Int = jsonObject.length()
    val results = ArrayList<MutableWeatherRaw>(count)

    override fun createArray(): Any {
        for (i in 0 until count) {
            // A WeatherException drops only that index, so the returned list can be shorter than
            // count and no longer aligned with array positions.
            try {
                results += parseItem(i)
            } catch (e: WeatherException) {
                logError("parse (index: $i): ", e)
            }
        }
        return results
    }

    fun parseItem(i: Int): MutableWeatherRaw {
        // MODE_DAILY (0) selects daily parsing; every other mode value, including unexpected ones,
        // falls through to hourly.
        return when (mode) {
            // Mode: Daily forecast
            MODE_DAILY -> {
                // The label built here names the index and prefixes every error logged or thrown
                // for this item.
                val message = FutureUtils.concatWithInt(i, " (data for day: ", " ) ")
                val itemJsonObject = try {
                    (database as JSONArray).getJSONObject(i)
                } catch (e: JSONException) {
                    throw WeatherException(ErrorMessages.message("Invalid", message), e)
                }
                val raw = newRawForType(TimeType.DAILY)
                try {
                    // EpochDate is in seconds; multiplying by 1000 gives milliseconds, e.g. 60
                    // becomes 60000. Without a timestamp the whole item is rejected.
                    raw.timestamp = itemJsonObject.getLong("EpochDate") * 1000
                } catch (e: JSONException) {
                    throw WeatherException(ErrorMessages.message("No timestamp", message), e)
                }
                // Read temperature data
                try {
                    val temperatureJsonObject = itemJsonObject.getJSONObject("Temperature")
                    // temp takes the daily maximum, copied into tempMax; if Minimum then fails,
                    // temp and tempMax stay set and only tempMin is missing.
                    raw.temp = AccuJson.readMetric("Maximum", temperatureJsonObject)
                    raw.tempMax = raw.temp
                    raw.tempMin = AccuJson.readMetric("Minimum", temperatureJsonObject)
                } catch (e: JSONException) {
                    logError(message, e)
                }
                // Read RealFeel temperature data
                try {
                    val realFeelJsonObject = itemJsonObject.getJSONObject("RealFeelTemperature")
                    // Selector 0 routes the value into apparentTemperature; a null Maximum skips
                    // the write and leaves it unset.
                    val setter = RawDoubleSetter(raw, 0)
                    if (!realFeelJsonObject.isNull("Maximum")) {
                        setter.accept(
                            AccuJson.readUnitValue(
                                "Maximum",
                                realFeelJsonObject,
                                TemperatureUnit.CELSIUS, UnitCodeResolver(9), TemperatureUnit.CELSIUS
                            )
                        )
                    }
                } catch (e: JSONException) {
                    logError(message, e)
                }
                // Read daytime data
                val dayJsonObject = try {
                    itemJsonObject.getJSONObject("Day")
                } catch (e: JSONException) {
                    logError(message, e)
                    // Without a Day object the record is returned at once, without icon, common
                    // fields, condition fallback or normalize.
                    return raw
                }
                // Set weather icon
                try {
                    // The daily icon comes from the Day object, not the top-level item.
                    val icon = dayJsonObject.getInt("Icon")
                    raw.condition = AccuJson.iconFromCode(icon)
                } catch (e: JSONException) {
                    logError(message, e)
                } catch (e: WeatherException) {
                    logError(message, e)
                }
                // Parse common fields
                parseCommonFields(dayJsonObject, raw, message)
                // normalize runs only on this full path, after the fallback condition is set.
                raw.normalize()
                raw
            }
            // Mode: Hourly forecast (and default)
            else -> {
                val message = FutureUtils.concatWithInt(i, " (data for hour: ", " ) ")
                val itemJsonObject = try {
                    (database as JSONArray).getJSONObject(i)
                } catch (e: JSONException) {
                    throw WeatherException(ErrorMessages.message("Invalid ", message), e)
                }
                val raw = newRawForType(TimeType.HOURLY)
                try {
                    // Hourly items use EpochDateTime, also seconds scaled to milliseconds; a
                    // missing value rejects the item.
                    raw.timestamp = itemJsonObject.getLong("EpochDateTime") * 1000
                } catch (e: JSONException) {
                    throw WeatherException(ErrorMessages.message("No timestamp", message), e)
                }
                // Set weather icon
                try {
                    val icon = itemJsonObject.getInt("WeatherIcon")
                    raw.condition = AccuJson.iconFromCode(icon)
                } catch (e: JSONException) {
                    logError(message, e)
                } catch (e: WeatherException) {
                    logError(message, e)
                }
                // Parse temperature data
                try {
                    // Unlike the daily branch, temperature fields sit directly on the item and are
                    // read through readMetric.
                    raw.temp = AccuJson.readMetric("Temperature", itemJsonObject)
                } catch (e: JSONException) {
                    logError(message, e)
                }
                try {
                    raw.apparentTemperature =
                        AccuJson.readMetric("RealFeelTemperature", itemJsonObject)
                } catch (e: JSONException) {
                    logError(message, e)
                }
                try {
                    raw.dewPoint = AccuJson.readMetric("DewPoint", itemJsonObject)
                } catch (e: JSONException) {
                    logError(message, e)
                }
                try {
                    // Humidity percent becomes a fraction, e.g. 64 becomes 0.64.
                    raw.humidity = itemJsonObject.getInt("RelativeHumidity") / 100.0
                } catch (e: JSONException) {
                    logError(message, e)
                }
                try {
                    raw.uvIndex = itemJsonObject.getInt("UVIndex")
                } catch (e: JSONException) {
                    logError(message, e)
                }
                // Parse common fields
                parseCommonFields(itemJsonObject, raw, message)
                raw.normalize()
                raw
            }
        }
    }

    /**
     * Fills the fields both modes share from the given object. Each field has its own try, so one
     * failure leaves only that field unset. The condition fallback is applied last.
     */
    fun parseCommonFields(jsonObject: JSONObject, raw: MutableWeatherRaw, label: String) {
        try {
            // Liquid precipitation
            raw.precipIntensity = AccuJson.readUnitValue(
                "TotalLiquid",
                jsonObject,
                PrecipitationUnit.MMH, UnitCodeResolver(14), PrecipitationUnit.MMH
            )
        } catch (e: JSONException) {
            logError(label, e)
        }
        try {
            // Probability percent becomes a fraction, e.g. 40 becomes 0.4.
            raw.precipProbability = jsonObject.getInt("PrecipitationProbability") / 100.0
        } catch (e: JSONException) {
            logError(label, e)
        }
        try {

            raw.snowCover = AccuJson.readUnitValue(
                "Snow",
                jsonObject,
                PrecipitationUnit.CM, UnitCodeResolver(10), PrecipitationUnit.CM
            )
        } catch (e: JSONException) {
            logError(label, e)
        }
        try {
            raw.clouds = jsonObject.getInt("CloudCover") / 100.0
        } catch (e: JSONException) {
            logError(label, e)
        }
        try {
            // Selector 1 routes the speed into wind, and RawIntSetter sends the bearing to
            // windBearing.
            jsonObject.optionalUnitValue("Wind", RawDoubleSetter(raw, 1), RawIntSetter(raw))
        } catch (e: JSONException) {
            logError(label, e)
        }
        try {
            // Selector 2 writes windGust; no bearing setter is given for gusts.
            jsonObject.optionalUnitValue("WindGust", RawDoubleSetter(raw, 2), null)
        } catch (e: JSONException) {
            logError(label, e)
        }
        // Runs last so getCondition receives every field read above; it is skipped when the
        // condition already differs from INVALID.
        if (raw.condition == WeatherCondition.INVALID) {
            raw.condition = getCondition(raw)
        }
    }

    internal companion object {
        private const val MODE_DAILY = 0
    }
}
