/*
 * Runs one of two WorkManager actions chosen by taskId: 0 cancels the unique work named
 * WeatherUpdaterWorker_LWUS_periodic, and any other id enqueues a constrained periodic
 * WeatherUpdaterWorker under WORKAROUND_WORK_NAME.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class WorkerScheduleTask(
    val context: Context,
    val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val workManager = WorkManager.getInstance(context)
                // The cancel runs on the WorkManager task executor, not on the calling thread.
                workManager.cancelUniqueWork("WeatherUpdaterWorker_LWUS_periodic")
            }

            else -> {
                val workManager = WorkManager.getInstance(context)
                val workerClass = WeatherUpdaterWorker::class.java
                // The period and the initial delay have the same length in days, with a 300000 ms
                // (five minute) flex window.
                val builder = PeriodicWorkRequest.Builder(
                    workerClass, 46720L, TimeUnit.DAYS,
                    300000L, TimeUnit.MILLISECONDS
                ).setInitialDelay(46720L, TimeUnit.DAYS)
                val triggers = LinkedHashSet<Constraints.ContentUriTrigger>()
                // Content URI triggers need API 24 or higher; the set is empty on every version,
                // so no URI triggers are added.
                val contentTriggers = if (Build.VERSION.SDK_INT >= 24) triggers.toSet() else emptySet()
                // Requires an unmetered network plus charging, device idle, battery not low and
                // storage not low; -1 leaves both content-trigger delays unset.
                val constrained = builder.setConstraints(
                    Constraints(NetworkType.UNMETERED, true, true, true, true, -1L, -1L, contentTriggers)
                )
                val data = HashMap<String, Any?>()
                data[WeatherUpdaterWorker.WORKAROUND_WORK_NAME] = true
                // build() also checks that the data fits the size limit.
                val inputData = Data.Builder().putAll(data).build()
                constrained.setInputData(inputData)

                // UPDATE updates an already enqueued work of this name instead of cancelling it.
                workManager.enqueueUniquePeriodicWork(
                    WeatherUpdaterWorker.WORKAROUND_WORK_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE, constrained.addTag(WeatherUpdaterWorker.WORKAROUND_WORK_NAME).build()
                )
            }
        }

    }
}
