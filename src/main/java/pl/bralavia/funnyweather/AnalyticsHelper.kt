/*
 * Builds Firebase Analytics event parameters and hands the events to a background executor. The
 * constructor's kind decides what the shared fields hold. Kind 1 makes a lock, its condition and a
 * file. Any other kind makes an AtomicBoolean, a HandlerExecutor and a coroutine scope on that
 * executor's handler. Every logging helper ends in logEvent, which converts the name, echoes most
 * events to the log, submits an AnalyticsEventTask to the executor and returns the future it gets
 * back. updateFirebaseKeys runs the subclass's processRequest on the scope, and flushPending sends
 * a queue of buffered events straight to Firebase.
 */
package pl.bralavia.funnyweather

import android.os.Bundle
import app.futures.CallbackFuture
import app.ideas.AnalyticsEventTask
import logging.LogLevel
import app.log.Logger2
import app.text.StringTruncator
import app.util4.AppUtils2
import app.weather.forecast.ProviderInfo
import app.weather.forecast.WeatherProvider
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.io.Serializable
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import threading.handler.HandlerExecutor
import pl.bralavia.funnyweather.support.LApplication

abstract class AnalyticsHelper {
    val state: Serializable
    val sync: Any
    val store: Any
    var queue: Any? = null

    /**
     * Fields are set per kind. logEvent and updateFirebaseKeys cast sync and store to the non-1
     * shapes, so they need an instance built with a kind other than 1.
     */
    constructor(kind: Int) {
        when (kind) {
            1 -> {
                state = "AccuLocationStore"
                val lock = ReentrantLock()
                queue = lock
                sync = lock.newCondition()
                store = File(LApplication.instance.filesDir, "AccuLocationStore.txt")
            }
            else -> {
                state = AtomicBoolean()
                val executor = HandlerExecutor()
                sync = executor
                store = CoroutineScope(SupervisorJob() + executor.handler.asCoroutineDispatcher("AnalHits"))
            }
        }
    }

    /**
     * Run by updateFirebaseKeys on the coroutine scope held in store, always with a null info.
     */
    abstract suspend fun processRequest(cfg: BaseApplication, info: ProviderInfo?): Any?

    fun logItemEvent(event: String, itemId: String?) {
        // A null itemId logs the event with no parameters at all.
        logEvent(bundleOrNull(itemId), event)
    }

    fun logWeatherApiCall(syncSource: String, info: WeatherProvider) {
        val bundle = Bundle(2).apply {
            putString("sync_source", AppUtils2.toSnakeCase(syncSource))
            putString("provider_real", info.name)
        }
        logEvent(bundle, "weather_api_call")
    }

    fun logDataCombination(loc: WeatherProvider, reqCrd: WeatherProvider, fail: Boolean) {
        val bundle = Bundle(3).apply {
            // Success is stored as a long: fail = true gives 0, and false gives 1.
            putLong("success", if (fail) 0L else 1L)
            putString("base", loc.name)
            putString("supplementer", reqCrd.name)
        }
        logEvent(bundle, "WeatherDataCombination")
    }

    /** Same as [logEvent]; the name most callers use. */
    fun sendEvent(bundle: Bundle?, event: String): CallbackFuture<*> = logEvent(bundle, event)

    fun logLabel(event: String, value: String) {
        val bundle = Bundle(1).apply { putString("label", value) }
        logEvent(bundle, event)
    }

    fun logWeatherDownload(syncSource: String, vararg providers: WeatherProvider?) {
        val bundle = Bundle(2).apply {
            putString("sync_source", AppUtils2.toSnakeCase(syncSource))
            // Sorting makes the joined value independent of argument order; nulls go last.
            Arrays.sort(providers, nullsLast())
            // A '_' is added only when the next slot is non-null, and since the sort puts nulls
            // last no separator trails. For example, (B, null, A) sorts to A, B, null and yields
            // A_B.
            val sb = StringBuilder()
            val total = providers.size
            for (i in 0 until total) {
                val value = providers[i]
                if (value != null) {
                    sb.append(value.name)
                    if (i < total - 1 && providers[i + 1] != null) sb.append('_')
                }
            }
            putString("provider_real", sb.toString())
        }
        logEvent(bundle, "weather_download")
    }

    fun logEvent(bundle: Bundle?, event: String): CallbackFuture<*> {
        // The name is converted to snake case before the length check, so the limit applies to the
        // converted form.
        var finalKey = AppUtils2.toSnakeCase(event)
        // Firebase rejects event names longer than 39 characters
        if (finalKey.length > 39) {
            // An over-long name is reported, not thrown, and then cut to 39 characters, so the
            // event is still sent.
            Logger2.reportException(
                false,
                IllegalArgumentException("Event too long: '$finalKey' (${finalKey.length})")
            )
            finalKey = StringTruncator.truncate(39, finalKey)
        }
        // The skip list is matched against the raw event argument, not the converted key, so
        // another spelling of these names is still echoed to the log.
        when (event) {
            "ltrace_async_init_manager", "erreg", "weather_download",
            "ltrace_l_location_service", "event_remote_cfg_fetch", "weather_data_insufficiency",
            "main_activity", "wstat_conditions", "wstat_conditions_today",
            "wstat_conditions_tomorrow", "wstat_conditions_future", "wstat_temperature",
            "wstat_temperature_today", "wstat_temperature_tomorrow",
            "wstat_temperature_future", "wstat_wind" -> { /* not echoed to the log */ }
            else -> {
                Logger2.log(LogLevel.INFO, "AnalHits", "Event: $finalKey & with params: $bundle")
            }
        }
        val runnable = AnalyticsEventTask(this, finalKey, bundle, event)
        // The cast needs the executor-backed kind; the caller gets the future that submitTask
        // returns for the task.
        return (sync as HandlerExecutor).submitTask(runnable)
    }

    fun flushPending(cfg: BaseApplication) {
        // A null queue means nothing is buffered, and the method returns at once.
        val known = queue as ArrayDeque<QueuedEvent>? ?: return
        while (known.isNotEmpty()) {
            val head = known.removeFirst()
            // Events go out oldest first, straight through FirebaseAnalytics rather than the
            // executor.
            FirebaseAnalytics.getInstance(cfg).logEvent(head.name, head.params)
        }
        // Clearing the field makes later calls return early until a new queue is set.
        queue = null
    }

    companion object {
        /** The app's analytics logger ([AnalyticsLogger.instance]). */
        @JvmStatic
        val logger: AnalyticsLogger
            get() = AnalyticsLogger.instance

        @JvmStatic
        fun logSimpleEvent(helper: AnalyticsHelper, msgKey: String) {
            helper.logEvent(null, msgKey)
        }

        @JvmStatic
        fun updateFirebaseKeys(manager: AnalyticsHelper, application: BaseApplication) {
            val key = CoroutineName("updateFirebaseAnalKeys")
            (manager.store as CoroutineScope).launch(key) {
                manager.processRequest(application, null)
            }
        }

        @JvmStatic
        fun itemIdBundle(itemId: String): Bundle {
            return Bundle(1).apply { putString("item_id", itemId) }
        }

        @JvmStatic
        fun bundleOrNull(v: String?): Bundle? = if (v == null) null else itemIdBundle(v)

        @JvmStatic
        fun valueBundle(value: String): Bundle {
            return Bundle(1).apply { putString("value", value) }
        }

        @JvmStatic
        fun labelBundle(label: String): Bundle {
            return Bundle(1).apply { putString("label", label) }
        }

        /** Event parameters naming the screen (item category) the event comes from. */
        @JvmStatic
        fun category(category: String): Bundle {
            return Bundle(1).apply { putString("item_category", category) }
        }
    }
}
