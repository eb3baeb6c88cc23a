/*
 * Runs every cleaner registered in CleanupWorker.cleaners at most about once a day and returns a
 * WorkManager result. performCleanup checks the last-run time in the nopersist preferences, runs
 * the cleaners in order under a PerfTrace, adds up the bytes they free, stores the new time, and
 * reports the total before choosing success or retry.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import androidx.core.content.edit
import androidx.core.os.bundleOf
import config.ConfigSource
import androidx.work.ListenableWorker.Result as CleanupResult
import androidx.work.ListenableWorker.Result.retry as CleanupRetry
import app.util2.PerfTrace
import app.log.Logger2
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.futures.await
import app.util4.AppUtils2.formatByteSize
import app.util4.AppUtils.formatDateTimeWithZone

class CleanupRunner {

    suspend fun performCleanup(ctx: BaseApplication): Any {
        // Waits for the LLOG and LCORE async init tasks to finish before it reads preferences or
        // runs cleaners.
        AsyncInitManager.awaitAll(ConfigSource.LLOG, ConfigSource.LCORE)
        val nopersist = ctx.getSharedPreferences("nopersist", Context.MODE_PRIVATE)
        val lastCleanupTime = nopersist.getLong("last_cleanup_time", 0)

        // Cleanup runs at most about once a day
        if (System.currentTimeMillis() - lastCleanupTime < 86_380_000L) {
            // The window is 86,380,000 ms, which is 20 seconds short of 24 hours. A run 23h 59m
            // 50s after the last one is skipped, while one at 23h 59m 40s or later goes ahead. A
            // missing key reads as 0, so the first run is never skipped.
            Logger2.warn("CleanupWorker", "performCleanup: skipping, last time: " +
                formatDateTimeWithZone(lastCleanupTime, null))
            return CleanupResult.success()
        }

        // Retries without storing a timestamp, so the next attempt is not skipped by the window
        // check.
        if (CleanupWorker.cleaners.isEmpty()) return CleanupRetry()

        PerfTrace("CleanupWorker", "performCleanup").use { trace ->
            var totalBytesFreed = 0L
            var retry = false

            CleanupWorker.cleaners.forEach { (describe, cleaner) ->
                val res = cleaner.execute(ctx)
                when {
                    // Only positive results count as freed bytes, and -2 asks for a retry. Zero
                    // and other negative values are ignored.
                    res > 0 -> totalBytesFreed += res
                    res == -2L -> retry = true
                }
                trace.recordSection(describe)
            }

            // Written even when a cleaner asked for a retry, so a retry that runs inside the
            // window returns success at the skip check.
            nopersist.edit { putLong("last_cleanup_time", System.currentTimeMillis()) }
            AnalyticsLogger.sendEvent(
                bundleOf(
                    "value" to totalBytesFreed
                ), "lfw_cleanup"
            ).await()

            Logger2.info("CleanupWorker", "performCleanup: freed ${formatByteSize(totalBytesFreed)}").await()

            if (!retry) return CleanupResult.success()

            Logger2.warn("CleanupWorker", "performCleanup: retrying").await()
            return CleanupRetry()
        }
    }
}
