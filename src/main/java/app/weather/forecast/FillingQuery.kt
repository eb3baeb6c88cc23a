/*
 * Holds what a weather download asks for: hourly and daily counts, clamped on construction, plus a
 * current flag. Its own accessors and the QueryOptions methods both derive from those three
 * values. toJson serializes through visit into a fresh JSONObject, and equality uses the clamped
 * values.
 */
package app.weather.forecast

import app.lson.LsonObject
import org.json.JSONObject
import weather.codec.WeatherRawUtils

/**
 * What a weather download asks for: [hours] hourly entries (0..128), [days] daily entries (0..8)
 * and whether current conditions are wanted. Values are clamped on construction.
 */
open class FillingQuery(hours: Int, days: Int, @JvmField val current: Boolean) : QueryOptions {

    /**
     * For example, 200 becomes 128 and -3 becomes 0 before equals sees them, so two queries that
     * differ only beyond the range are equal.
     */
    final override val hours: Int = hours.coerceIn(0, 128)

    final override val days: Int = days.coerceIn(0, 8)

    fun hoursCount(): Int = hours

    fun daysCount(): Int = days

    fun wantsCurrent(): Boolean = current

    fun wantsHourly(): Boolean = hours > 0

    fun wantsDaily(): Boolean = days > 0

    fun wantsForecast(): Boolean = wantsHourly() || wantsDaily()

    override fun isCurrent(): Boolean = current

    override fun hasHours(): Boolean = wantsHourly()

    override fun hasDays(): Boolean = wantsDaily()

    override fun hasAny(): Boolean = wantsForecast()

    /**
     * Current alone is not active; at least one hourly or daily entry is also needed.
     */
    override fun isActive(): Boolean = current && hasAny()

    override fun getCount(): Long = 1L

    override fun visit(target: LsonObject) {
        WeatherRawUtils.writeQuery(this, target)
    }

    override fun toJson(): JSONObject? {
        val json = JSONObject()
        visit(LsonObject(json))
        return json
    }

    override fun equals(other: Any?): Boolean =
        this === other || (other is FillingQuery && current == other.current && hours == other.hours && days == other.days)

    override fun hashCode(): Int = ((17 * 31 + if (current) 1231 else 1237) * 31 + hours) * 31 + days

    override fun toString(): String = "Query{current=$current, hours=$hours, days=$days}"
}
