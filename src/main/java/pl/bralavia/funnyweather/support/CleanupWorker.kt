/*
 * Runs registered cleanup tasks as a WorkManager coroutine worker. doWork runs runCleanup under a
 * coroutine name and casts its value to Result. The companion keeps a name-keyed map of
 * CleanupTask entries and a cleanup entry point that delegates to CleanupRunner.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import androidx.annotation.Keep
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import pl.bralavia.funnyweather.BaseApplication
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

@Keep
class CleanupWorker @Keep constructor(
    appContext: Context, params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return withContext(CoroutineName(TAG), runCleanup) as Result
    }

    companion object {
        private const val TAG = "CleanupWorker"
        private const val WORK_NAME = "CleanupJob"
        private const val PREF_KEY_LAST_CLEANUP = "last_cleanup_time"

        private val INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(2)
        /**
         * One day minus 20 seconds: 86,400,000 − 20,000 = 86,380,000 ms.
         */
        private val MIN_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1) - TimeUnit.SECONDS.toMillis(20)
        /**
         * Two days minus one day, so 86,400,000 ms.
         */
        private val FLEX_MILLIS = INTERVAL_MILLIS - TimeUnit.DAYS.toMillis(1)

        /**
         * A concurrent map, so tasks can be registered and read from different threads;
         * registering an existing name replaces its task.
         */
        val cleaners: MutableMap<String, CleanupTask> = ConcurrentHashMap()

        fun registerCleaner(name: String, cleaner: CleanupTask) {
            cleaners[name] = cleaner
        }

        suspend fun cleanup(app: BaseApplication): Any = CleanupRunner().performCleanup(app)
    }
}
