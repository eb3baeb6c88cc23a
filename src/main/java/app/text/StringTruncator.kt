package app.text

/** Cuts strings to the length limits of analytics and tracing APIs. */
object StringTruncator {

    /** [s] cut to at most [maxLength] characters. */
    @JvmStatic
    fun truncate(maxLength: Int, s: String): String = if (s.length <= maxLength) s else s.substring(0, maxLength)

    /** As [truncate]; a null stays null. */
    @JvmStatic
    @JvmName("truncateNullable")
    fun truncate(maxLength: Int, s: String?): String? = s?.let { truncate(maxLength, it) }
}
