/*
 * Runs weather sync as WorkManager work on one dedicated handler thread, and holds the shared work
 * names, constraint, locks and executors used by other sync code. The companion's init starts that
 * thread once per process, and the handler on its looper backs both executor and dispatcher, while
 * auxExecutor is a separate queue. doWork switches to that dispatcher and goes through
 * DoWorkImplLambda, and doWorkImpl opens a coroutine scope for DoWorkCoroutine. getForegroundInfo
 * supplies the notification used when the work runs in the foreground.
 */
package pl.bralavia.funnyweather.support

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.futures.FunctionExecutor
import app.futures.HandlerPoster
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.QueueExecutor
import pl.bralavia.funnyweather.TaskPriority
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.update.Arguments
import java.util.concurrent.Executor

@Keep
class WeatherUpdaterWorker @Keep constructor(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val WIDGET_WORK_NAME = "WeatherUpdaterWorker_widget"

        /**
         * Each presync name is a shared prefix followed by morning or evening, so each morning and
         * evening pair differs only in its last word. For example,
         * WUS_ONETIME_PRESYNC_MORNING_WORK_NAME is the one-time prefix with morning appended.
         */
        private const val WUS_ONETIME_PRESYNC_WORK_NAME_SKELETON =
            "WeatherUpdaterWorker_LWUS_onetime_presync_"
        private const val WUS_ONETIME_PRESYNC_MORNING_WORK_NAME =
            WUS_ONETIME_PRESYNC_WORK_NAME_SKELETON + "morning"
        private const val WUS_ONETIME_PRESYNC_EVENING_WORK_NAME =
            WUS_ONETIME_PRESYNC_WORK_NAME_SKELETON + "evening"

        private const val WUS_PERIODIC_PRESYNC_WORK_NAME_SKELETON =
            "WeatherUpdaterWorker_LWUS_presync_"
        private const val WUS_PERIODIC_PRESYNC_MORNING_WORK_NAME =
            WUS_PERIODIC_PRESYNC_WORK_NAME_SKELETON + "morning"
        private const val WUS_PERIODIC_PRESYNC_EVENING_WORK_NAME =
            WUS_PERIODIC_PRESYNC_WORK_NAME_SKELETON + "evening"

        private const val WUS_PERIODIC_WORK_NAME = "WeatherUpdaterWorker_LWUS_periodic"

        private const val WUS_WORK_NAME = "WeatherUpdaterWorker_LWUS"
        internal const val WORKAROUND_WORK_NAME = "115575872_workaround"

        private const val TAG = "WeatherUpdaterWorker"

        private const val KEY_WIDGET_SYNC_SOURCE = "widget_sync_src"
        private const val KEY_WIDGET_UPDATE_UUID = "widget_update_uuid"
        private const val KEY_ARGS = "args"
        /**
         * Requires a connected network, and is built in the companion init.
         */
        @JvmField
        val NETWORK_REQUIRED_CONSTRAINT: Constraints

        /**
         * The two mutexes are separate, so a weather sync and a widget update lock independently
         * of each other.
         */
        internal val weatherUpdaterMutex = Mutex()

        internal val widgetUpdaterMutex = Mutex()

        private val handler: Handler
        internal val auxExecutor: Executor
        @JvmStatic
        val executor: Executor

        val dispatcher: CoroutineDispatcher

        /**
         * Runs once, when the companion is first used. The thread is started before its looper is
         * read, because a HandlerThread's looper exists only after start.
         */
        init {
            NETWORK_REQUIRED_CONSTRAINT = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val thread = HandlerThread("LFW_WeatherUpdaterWorker")
            thread.start()
            handler = Handler(thread.looper)

            auxExecutor = QueueExecutor(TaskPriority.NORMAL, "WeatherUpdaterWorker_aux")
            // executor and dispatcher post to the same handler, so work given to either one runs
            // in order on the single thread.
            executor = FunctionExecutor(HandlerPoster(handler))
            dispatcher = handler.asCoroutineDispatcher("WeatherUpdaterWorker")
        }

        @Suppress("unused")
        @JvmStatic
        fun requestOneTimeSync(context: Context, arguments: Arguments) {
            WeatherSyncScheduler.requestOneTimeSync(context, arguments)
        }
    }

    override suspend fun doWork(): ListenableWorker.Result {
        // The named coroutine runs on the shared dispatcher, which puts the worker's body on the
        // same thread as everything else posted to the handler.
        val context = dispatcher + CoroutineName(TAG)
        return withContext(context) { DoWorkImplLambda(this@WeatherUpdaterWorker)(this) }
    }

    suspend fun doWorkImpl(): ListenableWorker.Result {
        // coroutineScope returns only after every child launched by DoWorkCoroutine has completed.
        return coroutineScope { DoWorkCoroutine(this@WeatherUpdaterWorker).doWork(this) }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val ctx = applicationContext

        // The notification is built on the channel with id service and is titled with the fetching
        // weather string.
        val foregroundNotBuilder = NotificationCompat.Builder(ctx, "service")
        foregroundNotBuilder.setContentTitle(getString3(ctx, R.string.fetching_weather))

        foregroundNotBuilder.setSmallIcon(R.drawable.ic_refresh_white_24dp)

        // Tapping the notification opens MainActivity.
        val intent = Intent(ctx, MainActivity::class.java)
        foregroundNotBuilder.setContentIntent(
            PendingIntent.getActivity(
                ctx,
                1912400812,
                intent,
                201326592,
            )
        )

        val notification = foregroundNotBuilder.build()
        return ForegroundInfo(77, notification, 0)
    }
}
