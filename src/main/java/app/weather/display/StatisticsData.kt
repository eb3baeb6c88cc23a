/*
 * Holds three analytics labels, conditions, temperature and wind, that the updaters send through
 * AnalyticsLogger; only code in the same module can set them. All three are lateinit, so reading
 * one before it is set throws UninitializedPropertyAccessException, including reads through
 * equals, hashCode or toString.
 */
package app.weather.display

class StatisticsData {
    lateinit var conditions: String
        internal set
    lateinit var temperature: String
        internal set
    lateinit var wind: String
        internal set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatisticsData) return false

        if (conditions != other.conditions) return false
        if (temperature != other.temperature) return false
        if (wind != other.wind) return false

        return true
    }

    override fun hashCode(): Int {
        var result = conditions.hashCode()
        result = 31 * result + temperature.hashCode()
        result = 31 * result + wind.hashCode()
        return result
    }

    override fun toString(): String {
        return "StatisticsData(conds=$conditions, temperature=$temperature, wind=$wind)"
    }
}
