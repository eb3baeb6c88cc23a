package app.weather.bundle

import app.lson.LsonKeyedEnum
import java.util.Calendar

/**
 * The period a weather entry describes. Stored and parcelled by ordinal, so entries keep their
 * order. [code] is the text key used in serialized weather.
 */
enum class TimeType(@JvmField val code: String) : LsonKeyedEnum {
    CURRENT("current"),
    HOURLY("hourly"),
    DAILY("daily"),
    ;

    val key: String get() = code

    override fun getDescription(): String = code

    override fun matchesKey(key: String?): Boolean = key == code

    override fun getVersion(): Long = 1L

    /**
     * The time [stepsAfterNow] hours (HOURLY) or days (DAILY) from now, set into [time]; CURRENT
     * gives now.
     */
    fun generateTime(stepsAfterNow: Int, time: Calendar): Long {
        time.timeInMillis = System.currentTimeMillis()
        when (this) {
            HOURLY -> time.add(Calendar.HOUR_OF_DAY, stepsAfterNow)
            DAILY -> time.add(Calendar.DAY_OF_YEAR, stepsAfterNow)
            CURRENT -> {}
        }
        return time.timeInMillis
    }

    override fun toString(): String = code
}
