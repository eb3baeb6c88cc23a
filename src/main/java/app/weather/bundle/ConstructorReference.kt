/*
 * Builds weather objects from an LsonObject, choosing by kind: 0 yields a new MutableWeatherRaw
 * and any other value a new LLocation. MutableWeatherRawBundle's LSON constructor uses the two
 * shared instances to read its current and location entries.
 */
package app.weather.bundle

import app.lson.LsonDeserializer
import app.lson.LsonObject
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

class ConstructorReference : LsonDeserializer {
    val kind: Int
    override fun deserialize(source: LsonObject): Any? {
        when (kind) {
            0 -> return MutableWeatherRaw(source)
            else -> {
                return LLocation(source)
            }
        }
    }

    constructor(kind: Int) : super() {
        this.kind = kind
    }

    companion object {
        @JvmField
        val mutableRawDeserializer: ConstructorReference = ConstructorReference(0)

        @JvmField
        val locationDeserializer: ConstructorReference = ConstructorReference(1)
    }
}
