package pl.bralavia.funnyweather

/** Remote numbers that tune features. */
enum class FeatureFlags(override val default: Int) : RemoteValue {
    /** Hours of hourly forecast a full download must hold; 0 or less turns the hourly fallback off. */
    HOURLIES_COUNT(24),
    /** Index of the AccuWeather API key tried first. */
    ACCU_CURRENT_API_KEY_INDEX(0),
    /** InMobi banner refresh interval in seconds (clamped to 20..300 by the caller). */
    AD_EXPOSURE_SECONDS_INMOBI_BANNER(60),
    /** Version code below which an available update is forced (immediate flow); 0 = none. */
    APP_UPDATE_CRITICAL_VERSION(0),
    /** Native ad rows in the week list. */
    NATIVE_AD_ROW_COUNT(1),
    /** Negative: autocomplete off; 0: premium users only; positive: everyone. */
    PLACES_AUTOCOMPLETE_ENABLED_TRILEAN(0),
    /** Distance in km within which a cached AccuWeather station is reused. */
    STATION_THRESHOLD_KILOMETERS(5);

    override val key: String
        get() = name

    fun value(): Int = intValue()

    fun get(): Int = intValue()

    val value: Int
        get() = intValue()

    companion object {
        /** Keys and defaults of all constants; touching it initialises the holder. */
        @JvmStatic
        val defaults: Map<String, Any?> = entries.associate { it.key to it.default }
    }
}
