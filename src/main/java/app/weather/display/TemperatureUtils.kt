/*
 * Number and temperature formatting, plus the seasonal threshold of a temperature band.
 * getCategoryTemperature yields the same threshold PhenomenonUtils.findCategory compares against,
 * again taking the season from the device's current month.
 */
package app.weather.display

import app.log.Logger2
import app.util4.AppUtils2
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.min
import kotlin.math.pow
import pl.bralavia.funnyweather.b.UnreachableStatementError

object TemperatureUtils {

    /** [value] with [decimals] digits after the point in the default locale: (0, 30.4) gives "30". */
    @JvmStatic
    fun formatNumber(decimals: Int, value: Double): String = String.format("%.${decimals}f", value)

    /**
     * Example: not seasonal, a clampToZero band and temperatureF 4 give min(0, 4) = 0, so the
     * result is just band.base; without clampToZero it is 4 + base. From December to February
     * shiftD replaces base, and from June to August shiftC does.
     */
    fun getCategoryTemperature(band: TemperatureBand, temperatureF: Int, seasonal: Boolean): Double {
        val raw = band.base
        val temp = if (band.clampToZero) min(0, temperatureF).toDouble() else temperatureF.toDouble()

        if (!seasonal) {
            return temp + raw
        }

        val month = GregorianCalendar().get(Calendar.MONTH)
        return when (month) {
            Calendar.DECEMBER,
            Calendar.JANUARY,
            Calendar.FEBRUARY -> temp + band.shiftD

            Calendar.MARCH,
            Calendar.APRIL,
            Calendar.MAY,
            Calendar.SEPTEMBER,
            Calendar.OCTOBER,
            Calendar.NOVEMBER -> temp + raw

            Calendar.JUNE,
            Calendar.JULY,
            Calendar.AUGUST -> temp + band.shiftC

            else -> {
                // MONTH values are all covered above, so this only logs and returns the spring and
                // fall result.
                Logger2.reportException(false, UnreachableStatementError(month))
                temp + raw
            }
        }
    }

    /**
     * The value is formatted with formatLocalized, passing 0 and then the parameter. The parameter
     * also sets the smallest step shown below.
     */
    fun formatTemperature(unitIsCelsius: Int, value: Double): String {
        var text = AppUtils2.formatLocalized(0, unitIsCelsius, value)
        // A positive value that rounds to zero is shown as "< " followed by the smallest step
        if (!(value <= 0.0) && text == "0") {
            text = StringBuilder(8)
                .append("< ")
                .run {
                    // With a parameter of 0 or less the step is 1. With n above 0 it is 10^-n
                    // passed through formatLocalized(n, n, …); for example, n = 2 gives the value
                    // 0.01.
                    if (unitIsCelsius <= 0) {
                        append('1')
                    }else {
                        append(
                            AppUtils2.formatLocalized(
                                unitIsCelsius,
                                unitIsCelsius,
                                10.0.pow(-unitIsCelsius.toDouble())
                            )
                        )
                    }
                }
                .toString()
        }
        return text
    }
}
