package app.serial

import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException

/**
 * An object stored in the legacy serial format (before LSON). The decoder checks [typeName]
 * against the stored class name, calls [prepare] with what it read of the header and then lets
 * the payload read its fields in the order they were written.
 */
interface SerialPayload {
    val typeName: String

    fun prepare(serial: SerialInfo) {}

    @Throws(MalformedSerializedDataException::class)
    fun readFrom(serialIn: SerialReader) {}
}
