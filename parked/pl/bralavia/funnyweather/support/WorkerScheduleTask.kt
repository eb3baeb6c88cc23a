package pl.bralavia.funnyweather.support

import android.content.Context
import android.os.Build
import collect.SetUtils
import java.util.concurrent.TimeUnit
import shared.Container
import work.PeriodicRequestBuilder
import work.WorkConstraints
import work.WorkData
import workimpl.WorkManager
import workutils.CancelWorkRunnable

/**
 * taskId 0 cancels the periodic updater work; any other value enqueues the workaround periodic
 * work.
 */
class WorkerScheduleTask(
    val context: Context,
    val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val workManager = WorkManager.getInstance(context)
                // The cancel runnable runs on the WorkManager task executor, not on the calling
                // thread.
                val operation = CancelWorkRunnable(workManager, "WeatherUpdaterWorker_LWUS_periodic", true)

                (workManager.taskExecutor as Container)
                    .execute(operation)
            }

            else -> {
                val workManager = WorkManager.getInstance(context)
                val workerClass = WeatherUpdaterWorker::class.java
                // Both the interval and the initial delay are 46720 days; the flex is 300000 ms,
                // which is 5 minutes.
                val builder = PeriodicRequestBuilder(
                    workerClass, 46720L, TimeUnit.DAYS,
                    300000L, TimeUnit.MILLISECONDS
                ).setInitialDelay(46720L, TimeUnit.DAYS)
                val triggers = LinkedHashSet<Any?>()
                // Content triggers are passed only on API 24 and above; here the set is empty
                // either way.
                val contentTriggers = if (Build.VERSION.SDK_INT >= 24) SetUtils.toSet(triggers) else emptySet<Any?>()
                val constrained = builder.setConstraints(
                    WorkConstraints(3, true, true, true, true, -1L, -1L, contentTriggers)
                )
                val data = HashMap<String, Any?>()
                data["115575872_workaround"] = true
                val inputData = WorkData(data)
                WorkData.serialize(inputData)
                constrained.spec.input = inputData

                // The same string is used as the unique name, the tag and the input key.
                workManager.enqueueUniquePeriodicWork(
                    "115575872_workaround",
                    3, constrained.addTag("115575872_workaround").build()
                )
            }
        }

    }
}
