package weather.format

/** Missing-value markers of raw weather: NaN for decimal fields, a negative number for int fields. */
object WeatherFormatUtils {
    @JvmStatic
    fun isMissing(value: Double): Boolean = value.isNaN()

    @JvmStatic
    fun isMissing(value: Int): Boolean = value < 0
}

fun Double.isUnset(): Boolean = WeatherFormatUtils.isMissing(this)

fun Double.isSet(): Boolean = !WeatherFormatUtils.isMissing(this)

fun Int.isUnset(): Boolean = WeatherFormatUtils.isMissing(this)

fun Int.isSet(): Boolean = !WeatherFormatUtils.isMissing(this)

/** Too small to matter: missing, or at most 0.05 (5 % probability, 0.05 mm/h). */
fun Double.isNegligible(): Boolean = isNaN() || this <= 0.05
