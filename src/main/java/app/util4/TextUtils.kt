package app.util4

import java.util.StringJoiner

object TextUtils {

    /** "fetchWeather" / "FetchWeather" -> "fetch_weather"; spaces and dashes become underscores. */
    @JvmStatic
    fun toSnakeCase(s: String): String {
        val out = StringBuilder(s.length + 8)
        for ((i, c) in s.withIndex()) {
            when {
                c.isUpperCase() -> {
                    if (i > 0 && out.isNotEmpty() && out.last() != '_') out.append('_')
                    out.append(c.lowercaseChar())
                }
                c == ' ' || c == '-' -> if (out.isNotEmpty() && out.last() != '_') out.append('_')
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    /** A comma-separated joiner between [prefix] and [suffix], for toString(). */
    @JvmStatic
    fun newJoiner(prefix: String, suffix: String): StringJoiner = StringJoiner(", ", prefix, suffix)
}
