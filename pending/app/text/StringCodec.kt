// Stand-ins for the decoders of the app's encoded strings. Encoded strings are not available in this
// build: every helper here refuses with a SecurityException, so the purchase signature check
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
