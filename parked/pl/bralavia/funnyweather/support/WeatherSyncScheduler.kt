package pl.bralavia.funnyweather.support

import android.content.Context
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
import syncstate.SyncReceiverFactory
import app.background.DispatchRunnable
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
        val receiver = SyncReceiverFactory.get(context)

        val sourceInfo = args.source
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

        // Network is only required for a sync from a source that needs it
        val networkConstraint = if (args.action == SyncType.SYNC && sourceInfo.requiresNetwork) {
            // The bypass preference drops the network requirement. So does any action other than
            // SYNC, or a source that does not need the network.
            if (BooleanPreference.BYPASS_CONN_CHECK.get()) X0.D_2.h
            else WeatherUpdaterWorker.NETWORK_REQUIRED_CONSTRAINT
        } else {
            X0.D_2.h
        }

        // Prepare input data
        val inputData = buildInputData(args)

        // Unique work name
        val uniqueWorkName = "WeatherUpdaterWorker_LWUS_" + sourceInfo.tag

        // Build the one-time WorkRequest
        val builder = X0.U_2(WeatherUpdaterWorker::class.java)
        builder.b.d = inputData
        builder.d(TimeUnit.MILLISECONDS)
        builder.b.p = true
        builder.b.q = 1
        builder.e(networkConstraint)
        // The request carries three tags: the unique name, the action tag and the source tag.
        builder.Ɋ(uniqueWorkName)
        builder.Ɋ(args.action.tag)
        builder.Ɋ(sourceInfo.tag)

        val request = builder.a()
        Logger2.debug("WeatherUpdaterWorker", "requestOneTimeSync: enqueuing job: $uniqueWorkName, args: $args")

        val task = DispatchRunnable(context, uniqueWorkName, request, 27)
        AppInstanceHolder.runOnMainThread(task)
    }

    /**
     * Applies the input data, the given delay, the connection constraint and the
     * source and action tags to a WorkRequest builder.
     */
    @JvmStatic
    public fun configureRequest(h: X0.h_2<*, *>, delayMillis: Long, data: X0.G_2, args: Arguments) {
        h.b.d = data
        // The delay is taken in milliseconds.
        h.c().f(delayMillis, TimeUnit.MILLISECONDS).d(TimeUnit.MILLISECONDS)
        h.e(
            if (BooleanPreference.BYPASS_CONN_CHECK.get()) {
                X0.D_2.h
            } else {
                WeatherUpdaterWorker.NETWORK_REQUIRED_CONSTRAINT
            }
        )
        h.Ɋ(args.source.tag)
        h.Ɋ(args.action.tag)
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
        Logger2.info("WeatherUpdaterWorker", "requestWidgetUpdate: " + syncSource.tag)
        AppInstanceHolder.runOnMainThread(ActionRunnable(13, context, syncSource))
    }

    /**
     * Converts Arguments into the worker's input data.
     */
    @JvmStatic
    public fun buildInputData(args: Arguments): X0.G_2 {
        val map: HashMap<String, Any> = HashMap()
        // The worker receives Arguments as a string, not the object itself, together with a
        // boolean marker.
        map.put("args", Y0.U_2.x(args).toString())
        map.put("WeatherUpdaterWorker_LWUS", true)
        val data = X0.G_2(map)
        X0.G_2.b(data)
        return data
    }
}
