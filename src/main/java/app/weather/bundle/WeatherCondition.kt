package app.weather.bundle

import androidx.annotation.DrawableRes
import pl.bralavia.funnyweather.R

/**
 * Weather condition of one weather entry. [code] is stored in weather files and must stay unique
 * and unchanged; [significance] ranks conditions when several hours are merged (INVALID is -1, so
 * every other condition is more significant than it).
 */
enum class WeatherCondition(
    @JvmField val code: Int,
    @JvmField val group: ConditionGroup,
    @DrawableRes @JvmField val icon: Int,
    @JvmField val significance: Int,
) {
    INVALID(0, ConditionGroup.OTHER, R.drawable.cloud_question, -1),
    OVERCAST(1, ConditionGroup.CLOUD, R.drawable.weather_cloudy, 0),
    PARTLYCLOUDY_DAY(2, ConditionGroup.CLOUD, R.drawable.weather_partlycloudy, 0),
    PARTLYCLOUDY_NIGHT(3, ConditionGroup.CLOUD, R.drawable.weather_partlycloudy_night, 0),
    FOGGY(4, ConditionGroup.OTHER, R.drawable.weather_fog, 2),
    RAINY(5, ConditionGroup.PRECIP, R.drawable.weather_rainy, 3),
    WINDY(6, ConditionGroup.WIND, R.drawable.weather_windy_variant, 1),
    SUNNY(7, ConditionGroup.CLOUD, R.drawable.weather_sunny, 0),
    CLEAR_NIGHT(8, ConditionGroup.CLOUD, R.drawable.weather_night, 0),
    SNOWY(9, ConditionGroup.PRECIP, R.drawable.weather_snowy, 5),
    THUNDER(10, ConditionGroup.PRECIP, R.drawable.weather_lightning, 6),
    POURING(11, ConditionGroup.PRECIP, R.drawable.weather_pouring, 4),
    SLEET(12, ConditionGroup.PRECIP, R.drawable.weather_snowy, 5),
    MOSTLY_CLOUDY(13, ConditionGroup.CLOUD, R.drawable.weather_cloudy, 0),
    MOSTLY_CLOUDY_NIGHT(14, ConditionGroup.CLOUD, R.drawable.weather_cloudy, 0),
    WINDY_STRONG(15, ConditionGroup.WIND, R.drawable.weather_windy_variant, 1),
    ;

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
        fun fromCode(code: Int): WeatherCondition = entries.firstOrNull { it.code == code } ?: INVALID

        @JvmStatic
        fun iconForCloudiness(cloudiness: Double): WeatherCondition = WeatherDataUtils.iconForCloudiness(cloudiness)

        @JvmStatic
        fun precipitationIcon(precipIntensity: Double, temp: Double): WeatherCondition =
            WeatherDataUtils.precipIcon(precipIntensity, temp)
    }
}
