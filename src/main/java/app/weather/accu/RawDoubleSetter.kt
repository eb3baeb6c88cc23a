/*
 * Adapts a weather record to DoubleConsumer: selector 0 writes apparentTemperature, 1 writes wind,
 * and any other value writes windGust.
 */
package app.weather.accu

import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import java.util.function.DoubleConsumer

class RawDoubleSetter(
    private val weatherRaw: MutableWeatherRaw,
    private val selector: Int
) : DoubleConsumer {
    override fun accept(value: Double) {
        when (selector) {
            0 -> weatherRaw.apparentTemperature = value
            1 -> weatherRaw.wind = value
            else -> weatherRaw.windGust = value
        }
    }
}
