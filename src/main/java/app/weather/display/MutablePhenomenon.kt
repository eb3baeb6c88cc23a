/*
 * Holds a phenomenon span while it is being built: type, condition, begin entry and a lookup
 * limit, with end reassignable later. equals and hashCode cover all five values, including the
 * mutable ones, so an instance changed after being put in a hash-based collection is no longer
 * found there.
 */
package app.weather.display

import app.weather.bundle.WeatherCondition

class MutablePhenomenon(
    var type: AlertType,
    var condition: WeatherCondition,
    var begin: WeatherInfo,
    val lookupLimit: Int
) {
    /**
     * Starts equal to begin, so a fresh span covers a single entry until end is reassigned.
     */
    var end = begin

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MutablePhenomenon) return false

        if (type != other.type) return false
        if (condition != other.condition) return false
        if (begin != other.begin) return false
        if (end != other.end) return false
        if (lookupLimit != other.lookupLimit) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + condition.hashCode()
        result = 31 * result + begin.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + lookupLimit
        return result
    }

    override fun toString(): String {
        return "MutablePhenomenon(type=$type, condition=$condition, begin=$begin, end=$end, lookupLimit=$lookupLimit)"
    }
}
