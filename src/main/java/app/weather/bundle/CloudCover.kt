package app.weather.bundle

/**
 * Cloud cover band of a 0..1 cloudiness. [level] is the band's index among [LEVEL_COUNT] levels,
 * [condition] the day condition it shows, [label] the statistics label.
 */
enum class CloudCover(
    @JvmField val maxAmount: Double,
    @JvmField val condition: WeatherCondition,
    @JvmField val label: String,
) {
    CLEAR(0.2, WeatherCondition.SUNNY, "clear"),
    FEW_CLOUDS(0.5, WeatherCondition.PARTLYCLOUDY_DAY, "few_clouds"),
    PARTLY_CLOUDY(0.9, WeatherCondition.MOSTLY_CLOUDY, "partly_cloudy"),
    OVERCAST(Double.POSITIVE_INFINITY, WeatherCondition.OVERCAST, "overcast"),
    ;

    val level: Int get() = ordinal

    companion object {
        @JvmField
        val LEVEL_COUNT: Int = entries.size

        /** Bounds are inclusive, as in WeatherDataUtils.iconForCloudiness; NaN counts as overcast. */
        @JvmStatic
        fun fromAmount(amount: Double): CloudCover = entries.firstOrNull { amount <= it.maxAmount } ?: OVERCAST
    }
}
