package pl.bralavia.funnyweather.support

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkRequest
import app.futures.support.FutureUtils
import app.callbacks.UiTask
import app.weather.forecast.FillingQuery
import app.log.Logger2
import pl.bralavia.funnyweather.AppInstanceHolder
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import app.prefs.BooleanPreference
import app.sync.SyncReceiver
import app.sync.SyncState
import app.background.UniqueWorkEnqueuer
import java.util.HashMap
import java.util.concurrent.TimeUnit

object WeatherSyncScheduler {

    /**
     * Schedules a one-time weather sync request according to the given Arguments.
     *
     * Responsible for:
     * - Delivering a result right away when the source asks for it.
     * - Registering the SyncState for the sync session.
     * - Building the WorkRequest with the network constraint, input data and tags.
     * - Posting a task with the request to the main thread.
     */
    @JvmStatic
    public fun requestOneTimeSync(context: Context, args: Arguments) {
        // An immediate source gets its result right away, before any work is built.
        val receiver = SyncReceiver.get(context)

        val sourceInfo = args.src
        val deliverImmediate = sourceInfo.immediate
        if (deliverImmediate) {
            receiver.deliverResult(sourceInfo, args.location)
        }

        // States are keyed by uuid, so a repeated uuid replaces the earlier state. The flag is
        // true when delivery is immediate or no receiver is active.
        receiver.syncStates.put(
            args.uuid,
            SyncState(
                (deliverImmediate || !SyncReceiver.isActive),
                if (deliverImmediate) FillingQuery(FeatureFlags.HOURLIES_COUNT.value().toInt(), 8, true)
                else FillingQuery(0, 0, false),
                sourceInfo
            )
        )

        // Network is only required for a background sync; a foreground one runs at once and reports
        // a missing connection itself.
        val networkConstraint = if (args.action == SyncType.SYNC && sourceInfo.isBackground) {
            // The bypass preference drops the network requirement. So does any action other than
            // SYNC, or a source that does not need the network.
            if (BooleanPreference.BYPASS_CONN_CHECK.get()) Constraints.NONE
            else WeatherUpdaterWorker.NETWORK_REQUIRED_CONSTRAINT
        } else {
            Constraints.NONE
        }

        // Prepare input data
        val inputData = buildInputData(args)

        // Unique work name; a source is named by its text id, an action by its enum name
        val uniqueWorkName = "WeatherUpdaterWorker_LWUS_" + sourceInfo.id

        // Build the one-time WorkRequest
        val builder = OneTimeWorkRequest.Builder(WeatherUpdaterWorker::class.java)
        builder.setInputData(inputData)
        // Linear 30 s backoff, as the older LJobService scheduled it.
        builder.setBackoffCriteria(BackoffPolicy.LINEAR, 30_000L, TimeUnit.MILLISECONDS)
        builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        builder.setConstraints(networkConstraint)
        // The request carries three tags: the unique name, the action tag and the source tag.
        builder.addTag(uniqueWorkName)
        builder.addTag(args.action.name)
        builder.addTag(sourceInfo.id)

        val request = builder.build()
        Logger2.debug("WeatherUpdaterWorker", "requestOneTimeSync: enqueuing job: $uniqueWorkName, args: $args")

        val task = UniqueWorkEnqueuer(context, uniqueWorkName, request)
        AppInstanceHolder.runOnMainThread(task)
    }

    /**
     * Applies the input data, the given delay, the connection constraint and the
     * source and action tags to a WorkRequest builder.
     */
    @JvmStatic
    public fun configureRequest(h: WorkRequest.Builder<*, *>, delayMillis: Long, data: Data, args: Arguments) {
        h.setInputData(data)
        // The delay is taken in milliseconds; the backoff is the same linear 30 s as above.
        h.setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 30_000L, TimeUnit.MILLISECONDS)
        h.setConstraints(
            if (BooleanPreference.BYPASS_CONN_CHECK.get()) {
                Constraints.NONE
            } else {
                WeatherUpdaterWorker.NETWORK_REQUIRED_CONSTRAINT
            }
        )
        h.addTag(args.src.id)
        h.addTag(args.action.name)
    }

    /**
     * Posts a UiTask for the given flag to the main thread.
     */
    @JvmStatic
    public fun requestImmediateSync(context: Context, immediate: Boolean) {
        val task = UiTask(context, immediate, 4)
        AppInstanceHolder.runOnMainThread(task)
    }

    /**
     * Cancels the periodic sync work on the main thread.
     */
    @JvmStatic
    public fun cancelPeriodicSync(context: Context) {
        Logger2.debug("WeatherUpdaterWorker", "cancelPeriodicSync")
        val task = WorkerScheduleTask(context, 0)
        AppInstanceHolder.runOnMainThread(task)
    }

    /**
     * Schedules a widget update for the given sync source.
     */
    @JvmStatic
    public fun requestWidgetUpdate(context: Context, syncSource: LocationInfo) {
        val task = WorkerScheduleTask(context, 1)
        AppInstanceHolder.runOnMainThread(task)
        Logger2.info("WeatherUpdaterWorker", "requestWidgetUpdate: " + syncSource.id)
        AppInstanceHolder.runOnMainThread(ActionRunnable(13, context, syncSource))
    }

    /**
     * Converts Arguments into the worker's input data.
     */
    @JvmStatic
    public fun buildInputData(args: Arguments): Data {
        val map: HashMap<String, Any> = HashMap()
        // The worker receives Arguments as a string, not the object itself, together with a
        // boolean marker.
        map.put("args", FutureUtils.toJson(args).toString())
        map.put("WeatherUpdaterWorker_LWUS", true)
        // build() also checks that the data fits the size limit.
        val data = Data.Builder().putAll(map).build()
        return data
    }
}
