package pl.bralavia.funnyweather.util

import java.text.NumberFormat

object Numbers {
    /** [value] in the default locale with between [minFraction] and [maxFraction] decimals. */
    @JvmStatic
    fun format(value: Float, minFraction: Int, maxFraction: Int): String {
        val format = NumberFormat.getNumberInstance()
        format.minimumFractionDigits = minFraction
        format.maximumFractionDigits = maxFraction
        return format.format(value.toDouble())
    }
}
