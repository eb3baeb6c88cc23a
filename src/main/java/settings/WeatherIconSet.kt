package settings

/**
 * What the persistent notification shows as its small icon (pref `persistent_notif_type`, whose
 * values are the [key]s): the temperature as text, the weather icon, or the weather icon with the
 * wind in the title.
 */
enum class WeatherIconSet(val key: String) {
    TEMPERATURE_TEXT("temperature"),
    WEATHER_ICON("icon"),
    WIND_ICON("wind");

    companion object {
        /** Used for a missing or unknown pref value. */
        @JvmField
        val fallback = WEATHER_ICON
    }
}
