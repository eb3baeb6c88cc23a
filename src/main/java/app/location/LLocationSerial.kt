/*
 * Reads a location record from a legacy serial stream in a fixed field order (latitude, longitude,
 * time, provider, then an optional second provider string stored uppercased) and turns it into an
 * LLocation. readFrom must run before toLLocation, or the NaN, zero and null defaults are passed
 * on.
 */
package app.location

import app.serial.SerialPayload
import app.serial.SerialReader
import java.util.Locale
import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException
import pl.bralavia.funnyweather.llocation.LLocation

internal class LLocationSerial : SerialPayload {

    var lat = Double.NaN
    var lon = Double.NaN
    var time = 0L
    var provider: String? = null
    var providerUpper: String? = null

    override val typeName = "LLocation"

    @Throws(MalformedSerializedDataException::class)
    override fun readFrom(serialIn: SerialReader) {
        lat = serialIn.readDouble()
        lon = serialIn.readDouble()
        time = serialIn.readLong()
        provider = serialIn.readString()
        try {
            // Uppercasing uses the device's default locale, so the stored text can differ between
            // locales.
            providerUpper = serialIn.readString()?.uppercase(Locale.getDefault())
        } catch (e: MalformedSerializedDataException) {
            // optional trailing field
        }
    }

    fun toLLocation(): LLocation = LLocation(lat, lon, time, provider, providerUpper)

}
