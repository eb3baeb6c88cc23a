/*
 * Holds one weather condition, an optional temperature band and a Beaufort wind number as a lookup
 * key. equals compares the condition and band by reference and the wind by value; hashCode mixes
 * the same three fields, so equal keys hash alike.
 */
package app.weather.phrases

import app.weather.bundle.WeatherCondition
import app.weather.display.TemperatureBand

class CheckParams(
    val condition: WeatherCondition,
    val temperature: TemperatureBand?,
    val windBeaufort: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CheckParams) {
            return false
        }

        val otherCondition = other.condition
        // This is a reference check, so two distinct condition objects that would compare equal
        // still make the keys unequal.
        if (condition !== otherCondition) {
            return false
        }
        if (temperature !== other.temperature) {
            return false
        }
        if (windBeaufort != other.windBeaufort) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = condition.hashCode()
        // A null band adds 0, which stays consistent with equals, where two null bands are
        // identical.
        result = 31 * result + (temperature?.hashCode() ?: 0)
        result = 31 * result + windBeaufort
        return result
    }

    override fun toString(): String {
        return buildString {
            append("CheckParams(condition=")
            append(condition)
            append(", temperature=")
            append(temperature)
            append(", windBeaufort=")
            append(windBeaufort)
            append(")")
        }
    }
}
