package app.weather.display

/**
 * Temperature bands in declaration order, coldest first. A band's threshold is the user's
 * temperature shift (TEMP_PREF) plus [base] in spring/fall, [shiftC] in summer and [shiftD] in
 * winter (degrees Celsius); with [clampToZero] a positive shift counts as 0.
 */
enum class TemperatureBand(
    @JvmField val base: Double,
    @JvmField val shiftC: Double,
    @JvmField val shiftD: Double,
    @JvmField val clampToZero: Boolean,
    @JvmField val label: String,
) {
    VERY_COLD(-10.0, 0.0, -15.0, true, "very_cold"),
    COLD(0.0, 8.0, -5.0, true, "cold"),
    COOL(10.0, 14.0, 3.0, false, "cool"),
    NORMAL(17.0, 20.0, 10.0, false, "normal"),
    WARM(22.0, 25.0, 15.0, false, "warm"),
    HOT(29.0, 31.0, 22.0, false, "hot"),
    VERY_HOT(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, false, "very_hot"),
    ;

    companion object {
        /** All bands by ordinal; a phrase key's temperature variant indexes this list. */
        @JvmField
        val VALUES: List<TemperatureBand> = entries.toList()

        @JvmStatic
        fun findCategory(temperature: Double, tempShift: Int, seasonal: Boolean): TemperatureBand =
            PhenomenonUtils.findCategory(temperature, tempShift, seasonal)
    }
}
