/*
 * Turns a forecast JSON document into a list of hourly MutableWeatherRaw records, one for each
 * usable entry of properties.timeseries. The constructor reads that array up front, and
 * createArray does the rest: it first reads the coordinates into the shared location field, then
 * parses each entry with parseTimeSeriesEntry, which copies those coordinates into every record.
 * An entry that fails with WeatherException is dropped, and the loop goes on. Each entry takes its
 * period fields from the next_1_hours, next_6_hours and next_12_hours blocks in that order, and a
 * set shared across the three parseForecastBlock calls makes sure the shortest block that has a
 * value supplies it.
 */
package jalrovio

import app.db.WeatherJsonParser

import app.time.TimeZones

import java.util.TimeZone

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import app.weather.bundle.TimeType
import app.weather.bundle.WeatherCondition

import app.weather.forecast.WeatherProvider

import app.util4.AppUtils

import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.llocation.MutableNamedGeoCoords
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException

internal class JalroVioWeatherParser(
        private val timeZone: TimeZone?,
        json: JSONObject)
    : WeatherJsonParser(json, WeatherProvider.JALROVIO) {

    /**
     * Initial capacity of 90; the list grows past that if a document has more entries.
     */
    private val weatherList = ArrayList<MutableWeatherRaw>(6*15)
    private val location = MutableNamedGeoCoords()
    private val timeSeries: JSONArray
    private val timeSeriesCount: Int

    init {
        // Runs at construction, so a missing properties or timeseries key throws JSONException
        // from the constructor, before any WeatherException handling applies.
        timeSeries = json.getJSONObject("properties").getJSONArray("timeseries")
        timeSeriesCount = timeSeries.length()
    }

    override fun createArray(): Any? {
        location.run {
            try {
                (database as JSONObject)
                        .getJSONObject("geometry").getJSONArray("coordinates").apply {
                            // The coordinates array is read with longitude at index 0 and latitude
                            // at index 1.
                            longitude = getDouble(0)
                            latitude = getDouble(1)
                        }
            } catch (e: JSONException) {
                // A bad coordinates block is only logged, so parsing goes on and every record gets
                // whatever location holds.
                logError("coordinates", e)
            }
        }

        for (index in 0 until timeSeriesCount) {
            try {
                // The inner try turns a JSONException for one index into a WeatherException, so
                // the outer catch drops only that entry.
                parseTimeSeriesEntry(try {
                    timeSeries.getJSONObject(index)
                } catch (e: JSONException) {
                    throw WeatherException("Unable to get time series for index $index", e)
                }).also {
                    weatherList.add(it)
                }
            } catch (we: WeatherException) {
                // A failure on the last entry is not logged, but that entry is still left out of
                // the list.
                if (index!=timeSeriesCount-1) {
                    logError("parse (index: $index)", we)
                }
            }
        }

        // Returns the list field itself, which holds the successfully parsed entries in timeseries
        // order.
        return weatherList
    }

    /**
     * Required parts are the timestamp, data.instant.details, a known symbol code, cloud cover,
     * temperature and wind speed; any missing one raises WeatherException, while the other detail
     * fields stay unset when absent.
     */
    private fun parseTimeSeriesEntry(json: JSONObject): MutableWeatherRaw {
        val weatherRaw = MutableWeatherRaw(WeatherProvider.JALROVIO, TimeType.HOURLY)
        weatherRaw.timestamp = (
                try {
                    // Catches Throwable but wraps only JSONException and IllegalArgumentException;
                    // anything else is rethrown as is and escapes the WeatherException catch in
                    // createArray.
                    AppUtils.parseIsoTimestamp(json.getString("time"))
                } catch (e: Throwable) {
                    when (e) {
                        is JSONException, is IllegalArgumentException -> {
                            failWithCause("timestamp", e)
                        }
                        else -> throw e
                    }
                }
        )

        val data = try {
            json.getJSONObject("data")
        } catch (e: JSONException) {
            failWithCause("data", e)
        }

        val details = try {
            data.getJSONObject("instant").getJSONObject("details")
        } catch (e: JSONException) {
            failWithCause("details", e)
        }


        // Keys still waiting for a value; parseForecastBlock removes each key it fills. For
        // example, if next_1_hours gives only a symbol and a precipitation amount, next_6_hours
        // can still supply the probability and the min and max.
        var unseenForeastBlocks = mutableSetOf("symbol_code",
                "precipitation_amount", "probability_of_precipitation",
                "air_temperature_min", "air_temperature_max"
            )

        data.optJSONObject("next_1_hours")?.also {
            parseForecastBlock(it, weatherRaw, 1, unseenForeastBlocks)
        }

        // Once all five keys are filled, the longer blocks are not read at all.
        if (unseenForeastBlocks.isNotEmpty()) {
            data.optJSONObject("next_6_hours")?.also {
                parseForecastBlock(it, weatherRaw, 6, unseenForeastBlocks)
            }
        }

        if (unseenForeastBlocks.isNotEmpty()) {
            data.optJSONObject("next_12_hours")?.also {
                parseForecastBlock(it, weatherRaw, 12, unseenForeastBlocks)
            }
        }

        // condition is set only from a recognised symbol code, so an entry where no block gave one
        // is rejected.
        if (weatherRaw.condition == WeatherCondition.INVALID) {
            throw WeatherException("No condition")
        }

        // org.json isNull is also true for an absent key, so a missing field raises the same error
        // as an explicit null. The percentage becomes a fraction, so 75 gives 0.75.
        weatherRaw.clouds = when {
            details.isNull("cloud_area_fraction") ->
                throw WeatherException("No cloud cover")
            else -> details.getDouble("cloud_area_fraction") / 100
        }

        weatherRaw.temp = when {
            details.isNull("air_temperature") ->
                throw WeatherException("No temperature")
            else -> details.getDouble("air_temperature")
        }

        weatherRaw.wind = when {
            details.isNull("wind_speed") ->
                throw WeatherException("No wind speed")
            else -> details.getDouble("wind_speed")
        }
        
        // Optional fields are written only when present, and humidity is stored as a fraction.
        if (!details.isNull("relative_humidity"))
            weatherRaw.humidity = details.getDouble("relative_humidity") / 100

        if (!details.isNull("air_pressure_at_sea_level"))
            weatherRaw.pressure = details.getDouble(
                    "air_pressure_at_sea_level")

        if (!details.isNull("ultraviolet_index_clear_sky"))
            // roundToInt rounds halves upward, so 2.5 becomes 3.
            weatherRaw.uvIndex = details.getDouble(
                    "ultraviolet_index_clear_sky").roundToInt()

        if (!details.isNull("dew_point_temperature"))
            weatherRaw.dewPoint = details.getDouble(
                    "dew_point_temperature")

        if (!details.isNull("wind_from_direction"))
            weatherRaw.windBearing = details.getDouble(
                    "wind_from_direction").roundToInt()

        if (!details.isNull("wind_speed_of_gust")) {
            weatherRaw.windGust = details.getDouble(
                    "wind_speed_of_gust")
        }

        // Needs humidity, so it runs only when humidity holds a number. The temperature is
        // converted with FAHRENHEIT.convert to the scale calculateHeatIndex works in, and the
        // result is mapped back with fromScale.
        if (!weatherRaw.humidity.isNaN()) {
            weatherRaw.apparentTemperature =
                    TemperatureUnit.FAHRENHEIT.run {
                        fromScale(calculateHeatIndex(
                            convert(weatherRaw.temp), weatherRaw.humidity))
                    }
        }

        // Takes the coordinates that createArray read before the loop.
        weatherRaw.locLat = location.latitude
        weatherRaw.locLon = location.longitude

        // If no forecast block gave a min or a max, both fall back to the instant temperature.
        if (weatherRaw.tempMax.isNaN()) {
            weatherRaw.tempMax = weatherRaw.temp
        }

        if (weatherRaw.tempMin.isNaN()) {
            weatherRaw.tempMin = weatherRaw.temp
        }

        // A null timeZone means the default zone at parse time is used.
        weatherRaw.timeZone =
            if (timeZone != null) TimeZones.toImmutable(timeZone)
            else ImmutableTimeZone(TimeZone.getDefault())

        return weatherRaw
    }

    companion object {
        /**
         * Fills fields of weatherRaw from one forecast block, but only keys still in
         * unseenForeastBlocks, and removes each key it fills. durationHours is the block's length
         * and is used to turn the precipitation total into a per-hour rate.
         */
        private fun parseForecastBlock(
                json: JSONObject,
                weatherRaw: MutableWeatherRaw,
                durationHours: Int,
                unseenForeastBlocks: MutableSet<String>
        ) {
            // optString never yields null here, so a block without a symbol_code still reaches the
            // lookup and ends in the else branch.
            json.optJSONObject("summary")
                    ?.optString("symbol_code")
                    ?.also {
                        // Every code containing thunder maps to THUNDER, and the heavy rain codes
                        // map to POURING. The polar twilight forms of clear, fair and partly
                        // cloudy map to the night conditions. Any unlisted code gives INVALID,
                        // which leaves the key open for a longer block.
                        val weatherCondition = when (it) {
                            "lightsleetshowers_night" -> WeatherCondition.SLEET; "lightrainshowers_night" -> WeatherCondition.RAINY
                            "lightrainshowersandthunder_night" -> WeatherCondition.THUNDER; "snowshowers_polartwilight" -> WeatherCondition.SNOWY
                            "heavyrainshowers_day" -> WeatherCondition.POURING; "rainandthunder" -> WeatherCondition.THUNDER
                            "heavysleetshowers_night" -> WeatherCondition.SLEET; "lightssleetshowersandthunder_night" -> WeatherCondition.THUNDER
                            "snowshowersandthunder_polartwilight" -> WeatherCondition.THUNDER; "snowshowersandthunder_night" -> WeatherCondition.THUNDER
                            "snowshowers_night" -> WeatherCondition.SNOWY; "cloudy" -> WeatherCondition.OVERCAST
                            "sleetshowers_night" -> WeatherCondition.SLEET; "lightssleetshowersandthunder_day" -> WeatherCondition.THUNDER
                            "fair_polartwilight" -> WeatherCondition.PARTLYCLOUDY_NIGHT; "heavysleetshowersandthunder_night" -> WeatherCondition.THUNDER
                            "heavysnowshowers_polartwilight" -> WeatherCondition.SNOWY; "heavyrainandthunder" -> WeatherCondition.THUNDER
                            "sleetshowersandthunder_day" -> WeatherCondition.THUNDER; "partlycloudy_polartwilight" -> WeatherCondition.PARTLYCLOUDY_NIGHT
                            "snowshowers_day" -> WeatherCondition.SNOWY; "heavysnowshowers_night" -> WeatherCondition.SNOWY
                            "lightsleetshowers_day" -> WeatherCondition.SLEET; "sleetandthunder" -> WeatherCondition.THUNDER
                            "rainshowers_polartwilight" -> WeatherCondition.RAINY; "lightrainandthunder" -> WeatherCondition.THUNDER
                            "lightsnowshowers_polartwilight" -> WeatherCondition.SNOWY; "lightssleetshowersandthunder_polartwilight" -> WeatherCondition.THUNDER
                            "rainshowers_night" -> WeatherCondition.RAINY; "snowshowersandthunder_day" -> WeatherCondition.THUNDER
                            "clearsky_night" -> WeatherCondition.CLEAR_NIGHT; "lightsnowshowers_day" -> WeatherCondition.SNOWY
                            "heavyrainshowers_polartwilight" -> WeatherCondition.POURING; "lightsleetandthunder" -> WeatherCondition.THUNDER
                            "partlycloudy_day" -> WeatherCondition.PARTLYCLOUDY_DAY; "heavyrainshowers_night" -> WeatherCondition.POURING
                            "lightsleet" -> WeatherCondition.SLEET; "heavysnowshowersandthunder_day" -> WeatherCondition.THUNDER
                            "heavysleetshowers_polartwilight" -> WeatherCondition.SLEET; "heavyrainshowersandthunder_polartwilight" -> WeatherCondition.THUNDER
                            "fog" -> WeatherCondition.FOGGY; "rain" -> WeatherCondition.RAINY
                            "snow" -> WeatherCondition.SNOWY; "lightsleetshowers_polartwilight" -> WeatherCondition.SLEET
                            "sleet" -> WeatherCondition.SLEET; "snowandthunder" -> WeatherCondition.THUNDER
                            "lightrainshowers_polartwilight" -> WeatherCondition.RAINY; "heavyrain" -> WeatherCondition.POURING
                            "heavysnow" -> WeatherCondition.SNOWY; "rainshowersandthunder_day" -> WeatherCondition.THUNDER
                            "rainshowers_day" -> WeatherCondition.RAINY; "heavyrainshowersandthunder_night" -> WeatherCondition.THUNDER
                            "sleetshowersandthunder_night" -> WeatherCondition.THUNDER; "clearsky_day" -> WeatherCondition.SUNNY
                            "heavysnowandthunder" -> WeatherCondition.THUNDER; "fair_day" -> WeatherCondition.SUNNY
                            "lightrain" -> WeatherCondition.RAINY; "lightsnow" -> WeatherCondition.SNOWY
                            "heavyrainshowersandthunder_day" -> WeatherCondition.THUNDER; "lightssnowshowersandthunder_night" -> WeatherCondition.THUNDER
                            "lightssnowshowersandthunder_day" -> WeatherCondition.THUNDER; "heavysleetshowersandthunder_polartwilight" -> WeatherCondition.THUNDER
                            "lightrainshowers_day" -> WeatherCondition.RAINY; "lightsnowandthunder" -> WeatherCondition.THUNDER
                            "heavysnowshowersandthunder_polartwilight" -> WeatherCondition.THUNDER; "heavysleetshowersandthunder_day" -> WeatherCondition.THUNDER
                            "lightssnowshowersandthunder_polartwilight" -> WeatherCondition.THUNDER; "heavysnowshowers_day" -> WeatherCondition.SNOWY
                            "sleetshowers_day" -> WeatherCondition.SLEET; "heavysleet" -> WeatherCondition.SLEET
                            "heavysleetandthunder" -> WeatherCondition.THUNDER; "lightrainshowersandthunder_day" -> WeatherCondition.THUNDER
                            "fair_night" -> WeatherCondition.CLEAR_NIGHT; "heavysnowshowersandthunder_night" -> WeatherCondition.THUNDER
                            "rainshowersandthunder_night" -> WeatherCondition.THUNDER; "lightsnowshowers_night" -> WeatherCondition.SNOWY
                            "sleetshowersandthunder_polartwilight" -> WeatherCondition.THUNDER; "rainshowersandthunder_polartwilight" -> WeatherCondition.THUNDER
                            "lightrainshowersandthunder_polartwilight" -> WeatherCondition.THUNDER; "heavysleetshowers_day" -> WeatherCondition.SLEET
                            "clearsky_polartwilight" -> WeatherCondition.CLEAR_NIGHT; "partlycloudy_night" -> WeatherCondition.PARTLYCLOUDY_NIGHT
                            "sleetshowers_polartwilight" -> WeatherCondition.SLEET; else -> WeatherCondition.INVALID
                        }
                        // Only the first recognised symbol is kept; later blocks cannot overwrite
                        // it.
                        if (weatherCondition != WeatherCondition.INVALID &&
                                unseenForeastBlocks.contains("symbol_code")) {
                            weatherRaw.condition = weatherCondition
                            unseenForeastBlocks.remove("symbol_code")
                        }
                    }

            json.optJSONObject("details")?.also {
                if (!it.isNull("precipitation_amount") &&
                        unseenForeastBlocks.contains("precipitation_amount")) {
                    // The block total is spread evenly over its length, so 3.0 in a 6-hour block
                    // gives 0.5 per hour.
                    weatherRaw.precipIntensity =
                            it.getDouble("precipitation_amount")/durationHours
                    unseenForeastBlocks.remove("precipitation_amount")
                }
                if (!it.isNull("probability_of_precipitation") &&
                        unseenForeastBlocks.contains("probability_of_precipitation")) {
                    // The percentage becomes a fraction, so 40 gives 0.4.
                    weatherRaw.precipProbability =
                            it.getDouble("probability_of_precipitation")/100
                    unseenForeastBlocks.remove("probability_of_precipitation")
                }

                if (!it.isNull("air_temperature_min") &&
                        unseenForeastBlocks.contains("air_temperature_min")) {
                    // Min and max are copied as given, with no scaling by duration.
                    weatherRaw.tempMin = it.getDouble("air_temperature_min")
                    unseenForeastBlocks.remove("air_temperature_min")
                }
                if (!it.isNull("air_temperature_max") &&
                        unseenForeastBlocks.contains("air_temperature_max")) {
                    weatherRaw.tempMax = it.getDouble("air_temperature_max")
                    unseenForeastBlocks.remove("air_temperature_max")
                }
            }
        }

        // Heat index in Fahrenheit (simple formula, Rothfusz regression above 80F, with the low/high humidity adjustments)
        private fun calculateHeatIndex(tempF: Double, humidity: Double): Double {
            // Humidity arrives as a fraction and is used here as a percentage.
            val rh = humidity * 100
            var heatIndex = 0.5 * (tempF + 61.0 + (tempF - 68.0) * 1.2 + rh * 0.094)
            // The average of the simple estimate and the temperature decides whether the
            // regression replaces it. At 70F and 50 percent, the estimate is 69.05 and the average
            // is about 69.5, so 69.05 is returned.
            if ((heatIndex + tempF) / 2 >= 80.0) {
                heatIndex = -42.379 + 2.04901523 * tempF + 10.14333127 * rh - 0.22475541 * tempF * rh -
                        0.00683783 * tempF * tempF - 0.05481717 * rh * rh + 0.00122874 * tempF * tempF * rh +
                        0.00085282 * tempF * rh * rh - 1.99e-6 * tempF * tempF * rh * rh
                // Each adjustment applies only inside its humidity and temperature range; outside
                // both ranges the regression value is used unchanged.
                if (rh < 13.0 && tempF >= 80.0 && tempF <= 112.0) {
                    heatIndex -= Math.sqrt((17.0 - Math.abs(tempF - 95.0)) / 17.0) * ((13.0 - rh) / 4.0)
                } else if (rh > 85.0 && tempF >= 80.0 && tempF <= 87.0) {
                    heatIndex += (87.0 - tempF) / 5.0 * ((rh - 85.0) / 10.0)
                }
            }
            return heatIndex
        }

        /**
         * Returns Nothing, so it can serve as the catch branch of a try expression and the value
         * still has the try's type, as in data and details above.
         */
        private fun failWithCause(what: String, e: Throwable): Nothing {
            throw WeatherException("Unable to get $what", e)
        }
    }
}
