package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.update.Arguments
import query.WorkQuerySpec
import shared.Container
import tasks.WorkInfosTask
import work.OneTimeRequest
import work.PeriodicRequest
import workimpl.WorkManager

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
    val repeatingRequest: PeriodicRequest,
    val oneTimeWorkName: String,
    val oneTimeRequest: OneTimeRequest
) : Runnable {

    override fun run() {
        val workManager = WorkManager.getInstance(app)
        if (periodic) {
            workManager.enqueueUniquePeriodicWork(periodicWorkName, 3, repeatingRequest)
            workManager.enqueueUniqueWork(oneTimeWorkName, 1, oneTimeRequest)
        } else {
            // Look up the infos of the periodic work and continue in the listener.
            val uniqueNamesList = com.google.android.play.core.appupdate.B_2.r(periodicWorkName)
            val builder = Container()
            val ids = ArrayList<Any?>()
            builder.first = ids
            val uniqueNames = ArrayList<Any?>()
            builder.second = uniqueNames
            val tags = ArrayList<Any?>()
            builder.third = tags
            val states = ArrayList<Any?>()
            builder.fourth = states
            uniqueNames.addAll(uniqueNamesList)
            // All four lists start empty, so only the unique names copied above can pass this
            // check; an empty name list throws.
            if (ids.isEmpty() && uniqueNames.isEmpty() && tags.isEmpty() && states.isEmpty()) {
                throw IllegalArgumentException("Must specify ids, uniqueNames, tags or states when building a WorkQuery")
            }
            val query = WorkQuerySpec()
            query.ids = builder.first as ArrayList<*>
            query.uniqueNames = builder.second as ArrayList<*>
            query.tags = builder.third as ArrayList<*>
            query.states = builder.fourth as ArrayList<*>
            // The task runs on the WorkManager task executor, and its future completes with the
            // matching work infos.
            val task = WorkInfosTask(workManager, query)
            ((workManager.taskExecutor as Container).first as androidx.appcompat.app.S_2).execute(task)
            val workInfos: androidx.work.impl.utils.futures.H_2 =
                task.future as androidx.work.impl.utils.futures.J_2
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
