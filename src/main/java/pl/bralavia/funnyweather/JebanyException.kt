/*
 * Runtime exception carrying a numeric code, with a message built from a fixed text chosen by code
 * plus an optional detail.
 */
package pl.bralavia.funnyweather

class JebanyException : LRuntimeException {
    val code: Int

    constructor(raw: Int, detail: String? = null) : super(
        "Skurwiel jebany! Typ: " + describe(raw) + suffix(detail),
        null
    ) {
        // Code 2 is stored as -5, but the message still uses the text for 2, because describe
        // receives raw.
        code = if (raw == 2) -5 else raw
    }

    private companion object {
        /**
         * Codes other than -5, -4, -1, 1 and 2 share one fallback text.
         */
        fun describe(i: Int): String = when (i) {
            -5 -> "O, jaki ty mądry!"
            -4 -> "Zamknij tę mordę, kurwa!"
            -1 -> "Mój praprapradziadek - Piłsudski!"
            1 -> "Kurczę, fuj!"
            2 -> "Dobra, nara! Spierdalaj."
            else -> "Mecenasku zasrany, nibembenie, niżłaku!"
        }

        fun suffix(v: String?): String = if (v == null) "" else " $v"
    }
}
