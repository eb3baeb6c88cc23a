/*
 * Represents a weather query made of an hour count, a day count and a current-conditions flag. Its
 * has* and isActive checks are derived from those values, and it writes itself through
 * WeatherRawUtils.writeQuery into a JSONObject wrapped in an LsonObject.
 */
package app.weather.forecast

import app.lson.LsonObject
import org.json.JSONObject
import weather.codec.WeatherRawUtils

class MutableQuery(
    hours: Int,
    days: Int,
    var hasCurrent: Boolean
) : QueryOptions {

    /**
     * Only the constructor argument is clamped, so 200 becomes 128; later assignments are stored
     * as given.
     */
    override var hours: Int = hours.coerceIn(0, 128)

    override var days: Int = days.coerceIn(0, 8)

    override fun isCurrent(): Boolean = hasCurrent

    override fun hasHours(): Boolean = hours > 0

    override fun getCount(): Long = 1L

    /**
     * A query with hasCurrent set but zero hours and zero days is still inactive.
     */
    override fun isActive(): Boolean = isCurrent() && hasAny()

    override fun hasAny(): Boolean = hasHours() || hasDays()

    override fun hasDays(): Boolean = days > 0

    override fun equals(other: Any?): Boolean = this === other || (other is MutableQuery && hasCurrent == other.hasCurrent && hours == other.hours && days == other.days)

    /**
     * Mixes the same three fields that equals compares, so equal queries share a hash.
     */
    override fun hashCode(): Int {
        val baseHash = 17
        val hasCurrentHash = baseHash * 31 + if (hasCurrent) 1231 else 1237
        val hoursHash = (hasCurrentHash * 31 + hours) * 31 + days
        return hoursHash
    }

    override fun visit(target: LsonObject) {
        WeatherRawUtils.writeQuery(this, target)
    }

    override fun toJson(): JSONObject? = JSONObject().also { visit(LsonObject(it)) }

    override fun toString(): String {
        return com.google.common.base.MoreObjects.toStringHelper("Query.Mutable")
            .addValue("hasCurrent=$hasCurrent")
            .addValue("hours=$hours")
            .addValue("days=$days")
            .toString()
    }
}
