/*
 * Deletes stale weather data while holding WeatherFiles.lock. Each Location2 source is cleaned
 * through WeatherDataCleaner2 first, then every filesDir file accepted by StaleWeatherFileFilter
 * is deleted. The total number of bytes freed is returned, and a summary is logged only when
 * something was removed.
 */
package pl.bralavia.funnyweather

import app.util4.AppUtils2.formatByteSize
import app.log.Logger2

internal fun BaseApplication.doCleanup(): Long {
    val nowMillis = System.currentTimeMillis()
    var totalFreed = 0L
    var removedCount = 0
    synchronized(WeatherFiles.lock) {
        for (source in Location2.entries) {
            val removedSize = WeatherDataCleaner2.cleanupStaleWeatherFile(nowMillis, source, this)
            if (removedSize > 0L) removedCount++
            totalFreed += removedSize
        }

        val weatherFiles = filesDir.listFiles(StaleWeatherFileFilter(nowMillis))
        if (weatherFiles != null) for (file in weatherFiles) {
            val fileSize = file.length()
            // A file is counted only if the delete succeeds and it had a nonzero length, so
            // deleted empty files add nothing to the count.
            if (file.delete() && fileSize > 0L) {
                totalFreed += fileSize
                removedCount++
            }
        }
    }
    if (removedCount > 0) {
        Logger2.info("WeatherDataCleaner",
            "doCleanup: removed " + removedCount + " entries; freed " +
                formatByteSize(totalFreed))
    }
    return totalFreed
}
