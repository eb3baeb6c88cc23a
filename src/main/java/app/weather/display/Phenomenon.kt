/*
 * Immutable result of a phenomenon search: type, condition, begin and end indices with their
 * weathers, and whether it has no end. typeValue, ongoing and iconRes are derived once at
 * construction, and CurrentWeatherUpdater reads them to choose the summary sentence, icon and card
 * type. For ongoing, e.g. beginIndex -2 counts as started, 3 does not, and Int.MIN_VALUE never
 * does. Equality and hash use the seven constructor values, while toString shows only condition,
 * type and the two indices.
 */
package app.weather.display

import app.weather.bundle.WeatherCondition
import com.google.common.base.MoreObjects.toStringHelper
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R

class Phenomenon(
    @JvmField
    val type: AlertType,
    val condition: WeatherCondition,
    val beginIndex: Int,
    val beginWeather: LFWeather,
    val endIndex: Int,
    val endWeather: LFWeather,
    val endless: Boolean
) {
    /**
     * Copied from type.value; CurrentWeatherUpdater stores it as hourlyCardType.
     */
    @JvmField
    val typeValue = type.value
    // A negative begin index means the phenomenon has already started
    val ongoing = beginIndex < 0 && beginIndex != Int.MIN_VALUE
    /**
     * Heat wave and thunderstorm get fixed icons, and every other type takes the condition's
     * default icon.
     */
    @JvmField
    val iconRes = when(type) {
        AlertType.HEAT_WAVE -> R.drawable.ic_sun
        AlertType.THUNDERSTORM -> R.drawable.ic_thunderstorm_outline
        else -> condition.defaultIconRes
    }

    override fun toString(): String {
        return toStringHelper("Phenomenon")
            .addValue("cond=$condition")
            .addValue("type=$type")
            .addValue("iBegin=$beginIndex")
            .addValue("iEnd=$endIndex")
            .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Phenomenon) return false

        if (type != other.type) return false
        if (condition != other.condition) return false
        if (beginIndex != other.beginIndex) return false
        if (beginWeather != other.beginWeather) return false
        if (endIndex != other.endIndex) return false
        if (endWeather != other.endWeather) return false
        if (endless != other.endless) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + condition.hashCode()
        result = 31 * result + beginIndex
        result = 31 * result + beginWeather.hashCode()
        result = 31 * result + endIndex
        result = 31 * result + endWeather.hashCode()
        result = 31 * result + endless.hashCode()
        return result
    }
}
