package app.weather.display

/**
 * The kind of a weather phenomenon found in the forecast. A type [covers] the types of lower
 * [priority], e.g. an extreme temperature replaces a plain overcast or fog finding but not rain.
 */
enum class AlertType(@JvmField val priority: Int) {
    NO_PHENOMENON(0),
    OVERCAST(1),
    FOG(2),
    WIND(3),
    HOT_TEMP(4),
    COLD_TEMP(4),
    HEAT_WAVE(5),
    RAIN(5),
    SNOW(6),
    THUNDERSTORM(7),
    ;

    val value: Int get() = ordinal

    fun covers(other: AlertType): Boolean = other.priority < priority
}
