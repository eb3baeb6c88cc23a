/*
 * IntConsumer that writes each accepted value into the record's windBearing.
 */
package app.weather.accu

import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import java.util.function.IntConsumer

class RawIntSetter(private val weatherRaw: MutableWeatherRaw) : IntConsumer {
    override fun accept(value: Int) {
        weatherRaw.windBearing = value
    }
}
