package app.background

import java.io.File
import java.io.FilenameFilter

/**
 * File-name filters picked by [kind]:
 * 6 - files left by the removed AerisWeather provider (names containing "aeris"),
 * 7 - images saved earlier for sharing ("weather-<time>.jpg"),
 * 8 - diagnostic archives made for feedback ("lfw-diag-<date>.zip"),
 * 9 - raw provider JSON caches ("weatherjs_<loc>_<provider>_<key>").
 * Any other kind matches nothing.
 */
class FileNameFilter(private val kind: Int) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean = when (kind) {
        6 -> name.contains("aeris", ignoreCase = true)
        7 -> name.startsWith("weather-") && name.endsWith(".jpg")
        8 -> name.startsWith("lfw-diag-") && name.endsWith(".zip")
        9 -> name.startsWith("weatherjs_")
        else -> false
    }

    companion object {
        @JvmField
        val CACHED_ARCHIVES_ONLY = FileNameFilter(8)

        @JvmField
        val JSONS = FileNameFilter(9)
    }
}
