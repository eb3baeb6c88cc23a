/*
 * Declares an exception carrying a message and an optional cause.
 */
package pl.bralavia.funnyweather.mapsbridge

import pl.bralavia.funnyweather.b.LException

/**
 * The nullable cause and message pass straight to LException, with true fixed.
 */
class BridgeException(msg: String, e: Throwable?)
    :
    LException(
        msg,
        e,
        true
    )
