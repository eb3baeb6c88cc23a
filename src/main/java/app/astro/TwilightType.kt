package app.astro

import astro.zenith.Zenith

/**
 * Sun positions that mark sunrise/sunset and the twilight phases, as the zenith angle of the sun's
 * centre in degrees (90° is the geometric horizon).
 */
enum class TwilightType(private val zenithDegrees: Double, private val code: String) : Zenith {
    /** Golden hour: the sun 6° above the horizon. */
    GOLDEN_MOMENT(84.0, "golden"),
    /** Sunrise/sunset: the sun's upper edge on the horizon, with refraction. */
    OFFICIAL(90.8333, "official"),
    /** Blue hour: the sun 4° below the horizon. */
    BLUE_MOMENT(94.0, "blue"),
    CIVIL(96.0, "civil"),
    NAUTICAL(102.0, "nautical"),
    ASTRONOMICAL(108.0, "astronomical"),
    ;

    override fun degrees(): Double = zenithDegrees

    override fun getDescription(): String = code
}
