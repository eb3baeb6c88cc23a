package app.serial

import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException

/** Sequential reads of the fields of a legacy serial payload; a missing or wrong field throws. */
interface SerialReader {
    @Throws(MalformedSerializedDataException::class)
    fun readDouble(): Double

    @Throws(MalformedSerializedDataException::class)
    fun readLong(): Long

    @Throws(MalformedSerializedDataException::class)
    fun readString(): String?
}
