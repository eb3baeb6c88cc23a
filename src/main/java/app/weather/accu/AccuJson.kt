package app.weather.accu

import app.weather.bundle.WeatherCondition
import java.util.function.DoubleConsumer
import java.util.function.IntConsumer
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.PressureUnit
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.support.UnitCodeResolver
import pl.bralavia.funnyweather.weatherproviders.WeatherException

/**
 * Readers of AccuWeather's JSON values. A value is an object {"Value", "Unit", "UnitType"}; the
 * forecasts are requested with metric=true, current conditions hold a "Metric" and an "Imperial"
 * variant of each value.
 */
object AccuJson {

    /** The "Value" of the value object [key] of [json], taken as metric. */
    @JvmStatic
    @Throws(JSONException::class)
    fun readMetric(key: String, json: JSONObject): Double = json.getJSONObject(key).getDouble("Value")

    /**
     * The "Value" of the value object [key] of [json], converted from the unit its "UnitType" names
     * ([resolver] maps the code; without a code [defaultUnit] is assumed) to [targetUnit].
     */
    @JvmStatic
    @Throws(JSONException::class, WeatherException::class)
    fun readUnitValue(
        key: String,
        json: JSONObject,
        defaultUnit: Any,
        resolver: UnitCodeResolver,
        targetUnit: Any
    ): Double {
        val valueObject = json.getJSONObject(key)
        val value = valueObject.getDouble("Value")
        val unit = if (valueObject.has("UnitType")) resolver.unitFromCode(valueObject.getInt("UnitType")) else defaultUnit
        return convert(value, unit, targetUnit)
    }

    /** [value] in [from] expressed in [to]; both must be units of the same quantity. */
    @JvmStatic
    @Throws(WeatherException::class)
    fun convert(value: Double, from: Any, to: Any): Double {
        if (from == to) return value
        return when {
            from is TemperatureUnit && to is TemperatureUnit -> to.convert(from.fromScale(value))
            from is PrecipitationUnit && to is PrecipitationUnit -> value * from.factor / to.factor
            from is PressureUnit && to is PressureUnit -> value * from.factor / to.factor
            // AppSettings.convert turns m/s into the unit, so its value for 1 m/s undoes it.
            from is AppSettings && to is AppSettings -> to.convert(value / from.convert(1.0))
            else -> throw WeatherException("Cannot convert $from to $to")
        }
    }

    /** The condition of an AccuWeather icon number (1-44); numbers without a sky condition throw. */
    @JvmStatic
    @Throws(WeatherException::class)
    fun iconFromCode(icon: Int): WeatherCondition = when (icon) {
        1, 2, 5 -> WeatherCondition.SUNNY
        3, 4 -> WeatherCondition.PARTLYCLOUDY_DAY
        6 -> WeatherCondition.MOSTLY_CLOUDY
        7, 8 -> WeatherCondition.OVERCAST
        11 -> WeatherCondition.FOGGY
        12, 13, 14, 39, 40 -> WeatherCondition.RAINY
        15, 16, 17, 41, 42 -> WeatherCondition.THUNDER
        18 -> WeatherCondition.POURING
        19, 20, 21, 22, 23, 43, 44 -> WeatherCondition.SNOWY
        24, 25, 26, 29 -> WeatherCondition.SLEET
        32 -> WeatherCondition.WINDY
        33, 34, 37 -> WeatherCondition.CLEAR_NIGHT
        35, 36 -> WeatherCondition.PARTLYCLOUDY_NIGHT
        38 -> WeatherCondition.MOSTLY_CLOUDY_NIGHT
        else -> throw WeatherException("Unknown Accu icon: $icon")
    }

    /**
     * Reads the wind object [key] (when absent nothing happens): its "Speed" in m/s goes to
     * [speed], its "Direction"."Degrees" to [direction] when one is given.
     */
    @JvmStatic
    @Throws(JSONException::class, WeatherException::class)
    fun JSONObject.optionalUnitValue(key: String, speed: DoubleConsumer, direction: IntConsumer?) {
        val wind = optJSONObject(key) ?: return
        speed.accept(readUnitValue("Speed", wind, AppSettings.KMH, UnitCodeResolver(13), AppSettings.MS))
        if (direction != null) {
            direction.accept(wind.getJSONObject("Direction").getInt("Degrees"))
        }
    }
}
