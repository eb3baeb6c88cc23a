package app.serial

import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException
import pl.bralavia.funnyweather.jg.SerialInput

/** Reads payloads stored in the legacy serial format (before LSON). */
object LSerialDecoder {

    /**
     * Lets [payload] read its fields from [serialIn]. A record that names its class ([SerialInput])
     * and was stored under another name than [SerialPayload.typeName] is rejected unless [lenient].
     */
    @JvmStatic
    @Throws(MalformedSerializedDataException::class)
    fun decode(serialIn: SerialReader, payload: SerialPayload, lenient: Boolean) {
        if (!lenient && serialIn is SerialInput && payload.typeName != serialIn.name) {
            throw MalformedSerializedDataException(
                "Mismatching serial names: expected ${payload.typeName}, got ${serialIn.name}"
            )
        }
        payload.readFrom(serialIn)
    }
}
