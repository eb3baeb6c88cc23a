package app.weather.display

/** Season used for the seasonal temperature thresholds (see TemperatureBand). */
enum class Season {
    SPRING_FALL,
    SUMMER,
    WINTER,
}
