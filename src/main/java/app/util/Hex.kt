package app.util

object Hex {

    /**
     * @brief Formatuje liczbę jako szesnastkowy literał z prefiksem `0x`.
     */
    @JvmStatic
    fun literal(value: Int): String {
        // The result is the unsigned two's-complement form: 255 gives "0xff" and -1 gives
        // "0xffffffff".
        val hex = Integer.toHexString(value)
        return "0x" + hex
    }
}
