// Stand-ins for the decoders of the app's encoded strings. Encoded strings are not available in this
// build: the name and buffer decoders refuse with a SecurityException, so the purchase signature check
// (PurchaseUtils.verifyRemote) fails closed and no purchase verifies.
package app.text

import app.util4.CharBuffer
import pl.bralavia.funnyweather.LocaleHelper

private fun refuse(): Nothing = throw SecurityException("encoded strings are not available in this build")

object StringCodec {
    fun decodeName(version: Int, encoded: String, fallback: String): String = refuse()

    fun decodeBuffer(encoded: String, key: String, version: Int): CharBuffer = refuse()
}

/** Encoded-string lookup called as `LocaleHelper.decode(...)`; refuses like [StringCodec]. */
fun LocaleHelper.Companion.decode(version: Int, encoded: String, key: CharBuffer): String = refuse()

/**
 * Stands for decoding the buffer's text in place (the place picker's map key): decodes nothing, so the buffer keeps
 * its encoded text; the Places stand-in takes any key.
 */
fun CharBuffer.decode() = Unit
