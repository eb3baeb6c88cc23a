package pl.bralavia.funnyweather.asyncinit

/**
 * How eagerly slow init waits are logged and reported: STRICT has the lowest thresholds, LENIENT
 * doubles them and never reports, NONE logs nothing.
 */
enum class ANRPolicy {
    STRICT,
    LENIENT,
    NONE,
}
