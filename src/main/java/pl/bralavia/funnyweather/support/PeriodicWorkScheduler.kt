package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.update.Arguments
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkQuery

/**
 * When periodic, both unique works are enqueued directly; otherwise the periodic work's infos are
 * queried and WorkInfosCallback decides what to enqueue.
 */
class PeriodicWorkScheduler(
    val app: LApplication,
    val periodic: Boolean,
    val repeatIntervalMillis: Long,
    val repeatFlexMillis: Long,
    val args: Arguments,
    val backoffDelayMillis: Long,
    val backoffIntervalMillis: Long,
    val periodicWorkName: String,
    val repeatingRequest: PeriodicWorkRequest,
    val oneTimeWorkName: String,
    val oneTimeRequest: OneTimeWorkRequest
) : Runnable {

    override fun run() {
        val workManager = WorkManager.getInstance(app)
        if (periodic) {
            workManager.enqueueUniquePeriodicWork(periodicWorkName, ExistingPeriodicWorkPolicy.UPDATE, repeatingRequest)
            workManager.enqueueUniqueWork(oneTimeWorkName, ExistingWorkPolicy.REPLACE, oneTimeRequest)
        } else {
            // Look up the infos of the periodic work and continue in the listener.
            val uniqueNamesList = listOf(periodicWorkName)
            // The builder throws IllegalArgumentException("Must specify ids, uniqueNames, tags or
            // states when building a WorkQuery") when all four lists are empty.
            val query = WorkQuery.Builder.fromUniqueWorkNames(uniqueNamesList).build()
            // The query runs on the WorkManager task executor, and its future completes with the
            // matching work infos.
            val workInfos = workManager.getWorkInfos(query)
            // The callback runs on WeatherUpdaterWorker.auxExecutor once the future completes, not
            // on the thread that called run.
            workInfos.addListener(
                WorkInfosCallback(
                    workInfos,
                    repeatIntervalMillis,
                    repeatFlexMillis,
                    args,
                    backoffDelayMillis,
                    backoffIntervalMillis,
                    periodicWorkName,
                    workManager,
                    repeatingRequest,
                    oneTimeWorkName,
                    oneTimeRequest
                ),
                WeatherUpdaterWorker.auxExecutor
            )
        }
    }
}
