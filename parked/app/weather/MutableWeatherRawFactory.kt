package app.weather

import app.lson.LsonDeserializer
import app.lson.LsonReader
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

/**
 * Adapts MutableWeatherRaw's reader constructor to the LsonDeserializer interface.
 */
object MutableWeatherRawFactory : LsonDeserializer<MutableWeatherRaw> {
    override fun deserialize(reader: LsonReader) = MutableWeatherRaw(reader)
}
