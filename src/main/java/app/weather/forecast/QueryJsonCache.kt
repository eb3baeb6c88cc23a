package app.weather.forecast

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import logging.LogLevel
import reporting.ErrorReporter

/**
 * Keeps the raw JSON of the providers' responses: one file per query key, named
 * `<prefix>_<dd.MM.yyyy_HH-mm-ss>.json` with the download time, so the periodic cleanup
 * (StaleWeatherFileFilter) can drop the ones older than an hour.
 */
object QueryJsonCache {
    @JvmStatic
    fun write(now: Long, prefix: String, dir: File, json: String) {
        val stamp = SimpleDateFormat("dd.MM.yyyy_HH-mm-ss", Locale.US).format(Date(now))
        try {
            File(dir, "${prefix}_$stamp.json").writeText(json)
        } catch (e: IOException) {
            // The copy is only kept for diagnosis; failing to write it doesn't fail the download.
            ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION, "QueryJsonCache", "write: $prefix", e)
        }
    }
}
