/*
 * Holds a deferred call whose target is picked by an integer mode, with four untyped argument
 * slots that are cast back to their real types only when run executes. Mode 1 routes an event to a
 * transport backend and reports the outcome to a callback. Mode 2 passes the app state to work
 * listeners and then hands the same listeners to a cleanup. Modes 3 to 5 forward the slots to
 * library calls. A mode with no branch here does nothing when run.
 */
package app.ideas

import android.content.Context
import androidx.work.impl.WorkDatabase
import backend.BackendImpl
import callbacks.TransportCallback
import config.WorkConfig
import core.AppContext
import persistence.EventStore
import scheduling.SchedulingTask
import scheduling.TransportRuntime
import transport.EventPayload
import transport.TransportContext
import work.WorkCleaner
import work.WorkListener
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.g7_2
import com.inmobi.media.l5_2
import com.inmobi.media.n7_2
import com.inmobi.media.se
import com.inmobi.media.te
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject

// Runnable whose action is chosen by mode; the four slots hold that action's arguments.
// The app modes live in PhraseIdeaAdder (0), AnalyticsEventTask (6), LanguageRestartTask (7) and
// SeekBarSummaryUpdater (8).
class DeferredActionRunnable : Runnable {
    val mode: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(mode: Int, third: String?, first: Any?, second: Any?, fourth: Any?) {
        // This constructor takes only a String in third and puts mode first; the other one takes
        // any value in third and puts mode last, so argument order alone picks which one is
        // called.
        this.mode = mode
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    constructor(third: Any?, first: Any?, second: Any?, fourth: Any?, mode: Int) {
        this.mode = mode
        this.third = third
        this.first = first
        this.second = second
        this.fourth = fourth
    }

    override fun run() {
        when (mode) {
            1 -> {
                // These casts sit outside the try, so a slot of the wrong type throws out of run
                // without reaching the callback.
                val transportContext = first as TransportContext
                val transportCallback = second as TransportCallback
                val eventPayload = fourth as EventPayload
                val transportRuntime = third as TransportRuntime
                val logger = TransportRuntime.logger
                try {
                    val backend = transportRuntime.backendRegistry.getBackend(transportContext.backendName)
                    // A backend name with no registration is not thrown; the callback receives an
                    // IllegalArgumentException carrying the same text that is logged.
                    if (backend == null) {
                        val message =
                            "Transport backend '" + transportContext.backendName + "' is not registered"
                        logger.warning(message)
                        transportCallback.onComplete(java.lang.IllegalArgumentException(message))
                    } else {
                        val transformed = (backend as BackendImpl).transform(eventPayload)
                        (transportRuntime.scheduler as EventStore).execute(
                            SchedulingTask(
                                transportRuntime,
                                transportContext,
                                transformed, 0
                            )
                        )
                        // Success is reported once the task has been handed to execute; an
                        // exception from the lookup, the transform or execute goes to the catch
                        // below instead.
                        transportCallback.onComplete(null)
                    }
                } catch (e: java.lang.Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    transportCallback.onComplete(e)
                }
            }

            2 -> {
                val workListeners = this.third as List<WorkListener>
                // Every listener is given the state before cleanUp runs, and cleanUp then receives
                // the same list.
                for (next in workListeners) {
                    next.onWork(
                        (first as AppContext)
                            .state
                    )
                }
                WorkCleaner.cleanUp(
                    second as WorkConfig,
                    fourth as WorkDatabase, workListeners
                )
            }

            3 -> {
                n7_2.a(
                    first as n7_2, (second as Context),
                    third as String, fourth as g7_2
                )
            }

            4 -> {
                se.b(
                    third as com.inmobi.media.e_2,
                    first as AdConfig, second as te, fourth as l5_2
                )
            }

            // Slot order differs from argument order: first is the Context, third the String,
            // fourth the JSONObject and second the listener.
            5 -> {
                InMobiSdk.init(
                    first as Context, third as String,
                    fourth as JSONObject, second as SdkInitializationListener
                )
            }

        }

    }

}
