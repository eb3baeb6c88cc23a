/*
 * Runs one of many unrelated actions when executed, picked by the type fixed at construction and
 * applied to target after casting it to the class that type expects. Most cases are a single call.
 * Type 10 is the long one: it loads a delegate worker named in a ConstraintTrackingWorker's input
 * data and finds its work spec. It then starts watching the worker's constraints and either starts
 * the delegate or completes the worker's future with retry or failure. That case schedules a
 * second instance of type 11 to cancel the watch job once the future completes. Type 7 and any
 * number not listed fall to the StepRunner branch.
 */
package app.callbacks

import android.content.SharedPreferences
import androidx.fragment.app.strictmode.Violation
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.material.textfield.TextInputLayout
import com.inmobi.media.y1_2
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.support.LPreference
import controls.ToggleController
import coroutines.CancellableJob
import coroutines.TaskDispatcher
import host.ActivityCallbacks
import host.PendingRunnableHolder
import lifecycle.LifecycleEvent
import lifecycle.LifecycleTracker
import steps.StepRunner
import tasks.IntentTaskRequest
import tasks.WorkTaskExecutor
import tracking.ConstraintsTracker
import updates.AppUpdateHolder
import work.FailureResult
import work.RetryResult
import work.WorkLogger
import workconstraints.ConstraintWatcher
import workmanager.WorkManagerHolder
import workutils.InlineExecutor

/**
 * A target that does not match the class its type expects only fails, with ClassCastException,
 * when run is called.
 */
class DispatchRunnable2(val target: Any, val type: Int) : Runnable {

    /**
     * The string is not used; the Violation becomes the target with type 16, so running this
     * instance rethrows it.
     */
    constructor(s: String, violation: Violation) : this(violation, 16)

    override fun run() {
        when (type) {
            0  -> y1_2.a(target as y1_2)
            1  -> (target as com.google.android.material.textfield.C_2).s(true)
            2  -> (target as com.google.android.material.textfield.I_2).let {
                // The popup state is read once so that s and the stored l get the same value.
                val popupShowing = it.g.isPopupShowing
                it.s(popupShowing)
                it.l = popupShowing
            }
            3  -> (target as TextInputLayout).d.requestLayout()
            4  -> (target as com.google.android.material.timepicker.E_2).i()
            5  -> (target as PendingRunnableHolder).let {
                val runnable = it.pendingRunnable
                // With no pending runnable this case does nothing; the field is cleared only after
                // run returns.
                if (runnable != null) {
                    runnable.run()
                    it.pendingRunnable = null
                }
            }
            6  -> ActivityCallbacks.dispatch(target as ActivityCallbacks)
            8  -> InMobiUnifiedIdService.push(target as InMobiUserDataModel)
            9  -> InMobiUnifiedIdService.fetchUnifiedIds(target as InMobiUnifiedIdInterface)
            10 -> {
                val worker = target as ConstraintTrackingWorker
                // Nothing to do once the future has been cancelled
                if (worker.d.a !is androidx.work.impl.utils.futures.A_2) {
                    // A null or empty class name skips straight to the failure result below.
                    val className = worker.inputData
                        .getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    WorkLogger.get()
                    if (className != null && className.length != 0) {
                        // A factory that returns null for this class name completes the future
                        // with failure.
                        worker.e = worker.workerFactory.createWorker(worker.applicationContext, className, worker.a)
                        if (worker.e == null) {
                            worker.d.p(FailureResult())
                        } else {
                            val workManager = WorkManagerHolder.getInstance(worker.applicationContext)
                            val workSpecDao = workManager.workDatabase.workSpecDao()
                            val workSpec = workSpecDao.getWorkSpec(worker.id.toString())
                            // No work spec stored for this worker's id also ends in failure.
                            if (workSpec == null) {
                                worker.d.p(FailureResult())
                            } else {
                                val tracker = ConstraintsTracker(workManager.trackers)
                                val dispatcher = (workManager.workTaskExecutor as WorkTaskExecutor)
                                    .taskCoroutineDispatcher as TaskDispatcher
                                val job = ConstraintWatcher.listen(tracker, workSpec, dispatcher, worker)
                                // When the worker's future finishes, whatever the outcome, a type
                                // 11 instance cancels the watch job, run through
                                // InlineExecutor(0).
                                worker.d.addListener(DispatchRunnable2(job, 11), InlineExecutor(0))
                                // Constraints already met start the delegate now; unmet
                                // constraints complete the future with retry instead.
                                if (tracker.areAllConstraintsMet(workSpec)) {
                                    try {
                                        val startWorkFuture = worker.e!!.startWork()
                                        startWorkFuture.addListener(
                                            DispatchRunnable(17, worker, startWorkFuture),
                                            worker.backgroundExecutor
                                        )
                                    } catch (e: Throwable) {
                                        // If starting the delegate throws, flag c, read under lock
                                        // b, picks retry when set and failure otherwise.
                                        synchronized(worker.b) {
                                            if (worker.c) {
                                                worker.d.p(RetryResult())
                                            } else {
                                                worker.d.p(FailureResult())
                                            }
                                        }
                                    }
                                } else {
                                    worker.d.p(RetryResult())
                                }
                            }
                        }
                    } else {
                        worker.d.p(FailureResult())
                    }
                }
            }
            11 -> (target as CancellableJob).cancel(null)
            12 -> (target as ToggleController).setActive(false)
            13 -> (target as LPreference).isEnabled = true
            14 -> (target as AnalyticsHelper).let {
                // Keys are updated and pending events flushed only while the state flag is true;
                // otherwise this case does nothing.
                if ((it.state as AtomicBoolean).get()) {
                    val app = BaseApplication.getInstance()
                    AnalyticsHelper.updateFirebaseAnalKeys(it, app)
                    it.flushPendingEvents(app)
                }
            }
            15 -> (target as ThemedAdapter).applyChanges()
            16 -> throw target as Violation
            17 -> commitJoinedStrings()
            18 -> (target as IntentTaskRequest).let {
                it.request.action
                it.deferred.trySetResult(null)
            }
            19 -> (target as LifecycleTracker).let {
                it.paused = true
                val repo = it.repo
                repo.handleEvent(LifecycleEvent.ON_PAUSE)
                // paused is read again after ON_PAUSE is handled, so ON_STOP goes out only if it
                // is still true then.
                if (it.paused) repo.handleEvent(LifecycleEvent.ON_STOP)
            }
            else -> (target as StepRunner).let { it.setStep(9); it.proceed() }
        }
    }

    /**
     * Joins every queued string with the separator appended after each one, so queue [a, b] with
     * separator ; gives a;b; and an empty queue gives an empty string. It then writes the result
     * under key with a blocking commit, holding the queue's lock so no other holder of that lock
     * changes the queue meanwhile.
     */
    private fun commitJoinedStrings() {
        val h = (target as AppUpdateHolder)
        synchronized(h.queue as ArrayDeque<*>) {
            (h.prefs as SharedPreferences).edit().putString(h.key as String, StringBuilder().apply {
                (h.queue as ArrayDeque<String>).forEach { append(it).append(h.separator as String) }
            }.toString()).commit()
        }
    }
}
