package app.weather.display

/**
 * The kinds of generated weather texts; UniqueRandomTextGenerator keeps one row of random pools per
 * kind and saves them by ordinal, so entries keep their order.
 */
enum class TextInfo {
    TEMP,
    WIND,
    CLOUDS_DAY,
    CLOUDS_NIGHT,
    FOG,
    RAIN,
    SNOW,
    SLEET,
    THUNDER,
    WINDY_COND,
}
