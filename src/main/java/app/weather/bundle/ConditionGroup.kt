package app.weather.bundle

/** The family of a weather condition, also the key of a notification's per-family extra text. */
enum class ConditionGroup {
    CLOUD,
    PRECIP,
    WIND,
    OTHER,
}
