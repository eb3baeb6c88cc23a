package app.weather.forecast

import app.lson.LsonObject
import org.json.JSONObject

/** The parts of a weather query: hourly and daily entry counts and the current-conditions flag. */
interface QueryOptions {
    val hours: Int
    val days: Int

    fun isCurrent(): Boolean
    fun hasHours(): Boolean
    fun hasDays(): Boolean
    fun hasAny(): Boolean
    fun isActive(): Boolean
    fun getCount(): Long
    fun visit(target: LsonObject)
    fun toJson(): JSONObject?

    /** Nothing at all is asked for. */
    val isEmpty: Boolean get() = !isCurrent() && !hasAny()
}
