package app.weather

import app.lson.LsonDeserializer
import app.lson.LsonObject
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

/**
 * Adapts MutableWeatherRaw's LSON constructor to the LsonDeserializer interface.
 */
object MutableWeatherRawFactory : LsonDeserializer {
    override fun deserialize(lson: LsonObject): Any = MutableWeatherRaw(lson)
}
