package app.weather.bundle

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.lson.LsonKeyedEnum
import pl.bralavia.funnyweather.R

/**
 * Weather condition of one weather entry. [code] is the string of its name (the condition icon's
 * description); weather files store the entry's name; [significance] ranks conditions when several
 * hours are merged (INVALID is -1, so every other condition is more significant than it).
 */
enum class WeatherCondition(
    @StringRes @JvmField val code: Int,
    @JvmField val group: ConditionGroup,
    @DrawableRes @JvmField val icon: Int,
    @JvmField val significance: Int,
) : LsonKeyedEnum {
    INVALID(R.string.condition_invalid, ConditionGroup.OTHER, R.drawable.cloud_question, -1),
    OVERCAST(R.string.condition_overcast, ConditionGroup.CLOUD, R.drawable.weather_cloudy, 0),
    PARTLYCLOUDY_DAY(R.string.condition_partlycloudy_day, ConditionGroup.CLOUD, R.drawable.weather_partlycloudy, 0),
    PARTLYCLOUDY_NIGHT(R.string.condition_partlycloudy_night, ConditionGroup.CLOUD, R.drawable.weather_partlycloudy_night, 0),
    FOGGY(R.string.condition_foggy, ConditionGroup.OTHER, R.drawable.weather_fog, 2),
    RAINY(R.string.condition_rainy, ConditionGroup.PRECIP, R.drawable.weather_rainy, 3),
    WINDY(R.string.condition_windy, ConditionGroup.WIND, R.drawable.weather_windy_variant, 1),
    SUNNY(R.string.condition_sunny, ConditionGroup.CLOUD, R.drawable.weather_sunny, 0),
    CLEAR_NIGHT(R.string.condition_clear_night, ConditionGroup.CLOUD, R.drawable.weather_night, 0),
    SNOWY(R.string.condition_snowy, ConditionGroup.PRECIP, R.drawable.weather_snowy, 5),
    THUNDER(R.string.condition_thunder, ConditionGroup.PRECIP, R.drawable.weather_lightning, 6),
    POURING(R.string.condition_pouring, ConditionGroup.PRECIP, R.drawable.weather_pouring, 4),
    SLEET(R.string.condition_sleet, ConditionGroup.PRECIP, R.drawable.weather_snowy, 5),
    MOSTLY_CLOUDY(R.string.condition_mostly_cloudy, ConditionGroup.CLOUD, R.drawable.weather_cloudy, 0),
    MOSTLY_CLOUDY_NIGHT(R.string.condition_mostly_cloudy_night, ConditionGroup.CLOUD, R.drawable.weather_cloudy, 0),
    WINDY_STRONG(R.string.condition_windy_strong, ConditionGroup.WIND, R.drawable.weather_windy_variant, 1),
    ;

    override fun getDescription(): String = name

    override fun matchesKey(key: String?): Boolean = key == name

    override fun getVersion(): Long = 1L

    val isPrecipitation: Boolean get() = group == ConditionGroup.PRECIP

    val isCloudBased: Boolean get() = group == ConditionGroup.CLOUD

    @get:DrawableRes
    val defaultIconRes: Int get() = icon

    /** Day/night pairs point at their partner; every other condition stays as it is. */
    fun withDaytime(isDay: Boolean): WeatherCondition = when (this) {
        SUNNY, CLEAR_NIGHT -> if (isDay) SUNNY else CLEAR_NIGHT
        PARTLYCLOUDY_DAY, PARTLYCLOUDY_NIGHT -> if (isDay) PARTLYCLOUDY_DAY else PARTLYCLOUDY_NIGHT
        MOSTLY_CLOUDY, MOSTLY_CLOUDY_NIGHT -> if (isDay) MOSTLY_CLOUDY else MOSTLY_CLOUDY_NIGHT
        else -> this
    }

    /** True for every condition that is not a night variant. */
    val isDay: Boolean get() = this == withDaytime(true)

    /** True when [other] is more significant, so it should replace this one when merging. */
    fun covers(other: WeatherCondition): Boolean = other.significance > significance

    /** At least as significant as [other], e.g. any precipitation is a kind of RAINY. */
    fun isKindOf(other: WeatherCondition): Boolean = significance >= other.significance

    /** Strict: equal significance is false both ways. */
    fun isMoreSignificantThan(other: WeatherCondition): Boolean = significance > other.significance

    companion object {
        /** Shared list of all entries (same order as [entries]). */
        @JvmField
        val conditionEntries: List<WeatherCondition> = entries.toList()

        @JvmStatic
        fun iconForCloudiness(cloudiness: Double): WeatherCondition = WeatherDataUtils.iconForCloudiness(cloudiness)

        @JvmStatic
        fun precipitationIcon(precipIntensity: Double, temp: Double): WeatherCondition =
            WeatherDataUtils.precipIcon(precipIntensity, temp)
    }
}
