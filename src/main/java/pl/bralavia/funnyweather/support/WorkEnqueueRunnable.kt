/*
 * Enqueues a periodic work request under one of two unique names chosen by `which`: 0 selects the
 * cleanup job and any other value the weather updater. UPDATE keeps an existing job with that name
 * and updates its request instead of adding a duplicate.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

class WorkEnqueueRunnable(
    private val context: Context,
    private val workInfo: PeriodicWorkRequest,
    private val which: Int,
): Runnable {

    override fun run() {
        when (which) {
            0 -> WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "CleanupJob", ExistingPeriodicWorkPolicy.UPDATE, workInfo
            )
            else -> WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "WeatherUpdaterWorker_LWUS_periodic", ExistingPeriodicWorkPolicy.UPDATE, workInfo
            )
        }
    }
}
