package util

object TimeFormatter {

    /** A duration in milliseconds for log messages: "850 ms", "2.048 s", "3 min 5 s". */
    @JvmStatic
    fun format(millis: Long): String = when {
        millis == Long.MAX_VALUE -> "never"
        millis < 1000L -> "$millis ms"
        millis < 60_000L -> "%d.%03d s".format(millis / 1000, millis % 1000)
        else -> "${millis / 60_000} min ${(millis % 60_000) / 1000} s"
    }
}
