package app.ideas

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import androidx.preference.Preference
import androidx.work.impl.WorkDatabase
import app.background.DispatchRunnable
import backend.BackendImpl
import callbacks.TransportCallback
import config.WorkConfig
import core.AppContext
import app.log.Logger2
import persistence.EventStore
import app.weather.phrases.CustomTextPool
import app.weather.phrases.PhraseKey
import scheduling.SchedulingTask
import scheduling.TransportRuntime
import storage.CustomTextLoader
import app.util2.ToastLength
import transport.EventPayload
import transport.TransportContext
import work.WorkCleaner
import work.WorkListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.g7_2
import com.inmobi.media.l5_2
import com.inmobi.media.n7_2
import com.inmobi.media.se
import com.inmobi.media.te
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.collections.ArrayDeque
import org.json.JSONObject
import pl.bralavia.funnyweather.App2
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.QueuedEvent
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.LPreference
import pl.bralavia.funnyweather.support.RestartActivity
import pl.bralavia.funnyweather.support.SeekBarPreference
import pl.bralavia.funnyweather.support.SettingsActivity
import pl.bralavia.funnyweather.textmanagers.Phrase

// Runnable whose action is chosen by mode; the four slots hold that action's arguments.
class DeferredActionRunnable : Runnable {
    /**
     * Selects the branch in run(). Each slot is cast to the type that branch expects, so a slot of
     * the wrong type throws ClassCastException.
     */
    val mode: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(mode: Int, third: String?, first: Any?, second: Any?, fourth: Any?) {
        this.mode = mode
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Holds the same slots as the first constructor in a different order, and third is not limited
     * to String.
     */
    constructor(third: Any?, first: Any?, second: Any?, fourth: Any?, mode: Int) {
        this.mode = mode
        this.third = third
        this.first = first
        this.second = second
        this.fourth = fourth
    }

    /**
     * Always mode 6: the event name goes in third, its params in second, and fourth is only used
     * in the drop warning.
     */
    constructor(first: AnalyticsHelper?, third: String?, second: Bundle?,
                fourth: String?) {
        this.mode = 6
        this.first = first
        this.third = third
        this.second = second
        this.fourth = fourth
    }

    override fun run() {
        when (mode) {
            0 -> {
                val text = third as String
                val phraseKey = first as PhraseKey
                val activity = second as IdeasActivity
                val idea = fourth as Idea

                val phrase = Phrase(text, phraseKey, -1)
                // Double-checked lazy creation of the shared custom text pool
                val pool = CustomTextPool.instance ?: synchronized(CustomTextPool.lock) {
                    CustomTextPool.instance
                        ?: CustomTextLoader.load(activity).also { CustomTextPool.instance = it }
                }
                // This is the same duplicate check as IdeaImportTask. A new phrase goes to
                // DispatchRunnable mode 5 on the UI thread.
                if (pool.texts.containsValue(phrase.content)) {
                    ToastLength.showToastFromResource(
                        activity, R.string.phrase_already_added,
                        ToastLength.LENGTH_LONG
                    )
                } else {
                    activity.runOnUiThread(DispatchRunnable(activity, phrase, idea, 5))
                }
            }

            1 -> {
                val transportContext = first as TransportContext
                val transportCallback = second as TransportCallback
                val eventPayload = fourth as EventPayload
                val transportRuntime = third as TransportRuntime
                val logger = TransportRuntime.logger
                // The callback is completed on every path: with null after scheduling, with
                // IllegalArgumentException for an unregistered backend, or with the caught
                // exception.
                try {
                    val backend = transportRuntime.backendRegistry.getBackend(transportContext.backendName)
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
                        transportCallback.onComplete(null)
                    }
                } catch (e: java.lang.Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    transportCallback.onComplete(e)
                }
            }

            2 -> {
                val workListeners = this.third as List<WorkListener>
                // Every listener receives the current state before cleanup runs over the same
                // list.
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

            5 -> {
                InMobiSdk.init(
                    first as Context, third as String,
                    fourth as JSONObject, second as SdkInitializationListener
                )
            }

            6 -> {
                val result = first as AnalyticsHelper
                val input : String = third as String
                val eventId = fourth as String

                // Until the init flag is set, events are buffered instead of sent.
                val isInit =
                    (result.state as AtomicBoolean).get()
                val bundle = second as Bundle?
                if (!isInit) {
                    // The queue is created on first use with capacity 16 and stored back on the
                    // helper.
                    val deque = (result.queue as ArrayDeque<Any?>?) ?: ArrayDeque<Any?>(16)
                        .also { result.queue = it }
                    // At most 32 events are buffered. The 33rd and any later ones are dropped and
                    // only logged by their id.
                    if (deque.size < 32) {
                        deque.addLast(QueuedEvent(input, bundle))
                    } else {
                        Logger2.warn("AnalHits", "sendEvent: dropping event to be queued: $eventId", null)
                    }
                } else {
                    val context = App2.getInstance()
                    AnalyticsHelper.updateFirebaseAnalKeys(result, context)
                    val firebaseInstance = FirebaseAnalytics.getInstance(context)
                    firebaseInstance.Ɋ.zza(input, bundle)

                    // Once initialized, the current event is passed on first and buffered events
                    // only after it.
                    result.flushPendingEvents(context)
                }
            }

            7 -> {
                val prefs = first as SharedPreferences
                val preference = second as Preference
                val newValue = third as String
                val activity = fourth as SettingsActivity
                val edit = prefs.edit()
                var attempts = 0
                edit.putString(preference.key, newValue)

                // commit() writes synchronously and returns false on failure. After 128 failed
                // retries the write falls back to apply() and the failure is reported. The loop
                // waits for that report, ignoring interruption or a failed report.
                while (!edit.commit()) {
                    attempts ++

                    if (attempts < 128) continue
                    edit.apply()

                    try {
                        Logger2.reportException(
                            false,
                            IOException("failed to commit prefs")
                        ).get()
                    } catch (e: InterruptedException) {
                    } catch (e: ExecutionException) {
                    }

                    break
                }

                // Pause of 512 ms after the write, before the restart sequence that ends this
                // process.
                SystemClock.sleep(512L)

                val intent = Intent(
                    activity,
                    RestartActivity::class.java
                )
                // Order matters: the restart screen is launched first, then this task is removed,
                // then the process is ended.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                activity.finishAndRemoveTask()
                Process.killProcess(Process.myPid())
                System.exit(0)
            }

            else -> {
                // Any other mode rebuilds a seek-bar preference summary from the current prefs.
                val preference: LPreference = third as SeekBarPreference
                val fragment = first as SettingsActivity.SettingsFragment
                val prefs = second as SharedPreferences
                val activity = fourth as SettingsActivity
                preference.setSummary(fragment.buildSummary(prefs, activity))
            }
        }

    }

}
