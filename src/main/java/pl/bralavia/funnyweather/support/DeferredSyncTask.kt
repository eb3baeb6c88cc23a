/*
 * Runs one of two deferred jobs, picked by a mode that the public constructor fixes. Both
 * constructors store their arguments in untyped slots through one private constructor, and run()
 * casts each slot back to its type. Mode 0 checks the existing work info. Unless an entry fails
 * the check, it posts unique periodic and one-time enqueues to the main thread. Mode 1 moves or
 * clears per-location entries in two preference editors.
 */
package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture
import app.weather.bundle.BundleTransform
import app.log.Logger2
import pl.bralavia.funnyweather.AppInstanceHolder
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.WeatherUpdaterService
import java.util.concurrent.ExecutionException

/**
 * The order in which each public constructor fills these slots must match the casts in run(), or
 * they fail with ClassCastException.
 */
class DeferredSyncTask private constructor(
        private val mode: Int,
        private val primary: Any?,
        private val secondary: Any,
        private val workName: String,
        private val third: Any,
        private val fourth: Any,
        private val fifth: Any,
        private val sixth: Any
) : Runnable {

    /**
     * Inspects the existing work, then posts a task built from the work manager,
     * both work names and both requests to the main thread.
     */
    constructor(
            future: ListenableFuture<*>,
            taskTimestamp: Long,
            someTimestamp: Long,
            args: Arguments,
            t2: Long,
            t3: Long,
            periodicWorkName: String,
            wm: WorkManager,
            repeatingRequest: PeriodicWorkRequest,
            oneTimeWorkName: String,
            oneTimeRequest: OneTimeWorkRequest
    ) : this(
            0,
            future,
            args,
            periodicWorkName,
            oneTimeWorkName,
            wm,
            repeatingRequest,
            oneTimeRequest
    )

    /**
     * Moves the stored values of the next location over to the old location,
     * or removes them when there is no location.
     */
    constructor(
            location: LLocation?,
            editor: SharedPreferences.Editor,
            oldLocation: Location2,
            locationValue: String,
            nextLocation: Location2,
            lastSyncEditor: SharedPreferences.Editor,
            worker: WeatherUpdaterService
    ) : this(
            1,
            location,
            editor,
            locationValue,
            oldLocation,
            nextLocation,
            lastSyncEditor,
            worker
    )

    override fun run() {
        when (mode) {
            0 -> {
                val future = primary as ListenableFuture<*>
                val periodicWorkName = workName
                val oneTimeWorkName = third as String
                val wm = fourth as WorkManager
                val repeatingRequest = fifth as PeriodicWorkRequest
                val oneTimeRequest = sixth as OneTimeWorkRequest

                try {
                    // get() blocks the thread running this task until the existing-work query
                    // completes or fails.
                    val workInfos = future.get() as List<*>?
                    if (!workInfos.isNullOrEmpty()) {
                        // A null or empty list lets scheduling go ahead. Otherwise every entry
                        // must pass the BundleTransform(3) check, and one failing entry returns
                        // without enqueuing anything.
                        if (!workInfos.stream().allMatch(PredicateAdapter { BundleTransform(3)(it) as Boolean })) return
                    }
                } catch (e: Exception) {
                    // Only a failed or interrupted query is logged, and scheduling then goes on as
                    // if no work existed. Any other exception, such as a failed cast, leaves
                    // run().
                    if (e is ExecutionException || e is InterruptedException) {
                        Logger2.error("WeatherUpdaterWorker", "requestPeriodicNotifPresync: existing work unknown", e)
                    } else {
                        throw e
                    }
                }

                val enqueueTask = Runnable {
                    // UPDATE updates an existing periodic work with this request in place. REPLACE
                    // cancels any one-time work of that name and enqueues the new request. The
                    // periodic work is enqueued first.
                    wm.enqueueUniquePeriodicWork(periodicWorkName, ExistingPeriodicWorkPolicy.UPDATE, repeatingRequest)
                    wm.enqueueUniqueWork(oneTimeWorkName, ExistingWorkPolicy.REPLACE, oneTimeRequest)
                }
                AppInstanceHolder.runOnMainThread(enqueueTask)
            }

            else -> {
                val oldLocation = third as Location2
                val nextLocation = fourth as Location2
                val worker = sixth as WeatherUpdaterService

                // Both editors are only filled here; nothing is written until the caller applies
                // or commits them.
                val maybeParcel = primary as LLocation? // may be null
                val cityLastSyncEditor = secondary as SharedPreferences.Editor
                val oldLastSyncEditor = fifth as SharedPreferences.Editor

                val oldKey = oldLocation.prefKey
                val nextLast = nextLocation.syncKey

                // With a location, the stored value (workName) goes under the old location's key,
                // and the next location's key is removed. The next location's last-sync time (0 if
                // absent) is copied to the old sync key and then removed. For example, 1000 stored
                // under nextLast leaves 1000 under the old key.
                if (maybeParcel != null) {
                    cityLastSyncEditor.putString(oldKey, workName).remove(nextLocation.prefKey)
                    val lastSyncMillis = worker.lastSyncPrefs.getLong(nextLast, 0L)
                    oldLastSyncEditor.putLong(oldLocation.syncKey, lastSyncMillis).remove(nextLast)
                } else {
                    // Without a location, only the old location's value and the next location's
                    // sync time are removed.
                    cityLastSyncEditor.remove(oldKey)
                    oldLastSyncEditor.remove(nextLast)
                }
            }
        }
    }
}
