/*
 * Wraps Firebase Remote Config. init configures and registers the instance and starts a first
 * fetch, the fetch methods start throttled fetches, and the typed getters read values. All getters
 * go through getRemoteValue, which keeps only values that came from the server, so defaults and
 * static values give the caller's default instead. The fetch timestamps are read and written under
 * lock. getCached keeps computed values in a RemoteValueCache under a read-write lock that the
 * caller supplies.
 */
package pl.bralavia.funnyweather

import android.os.SystemClock
import app.callbacks.FetchCompleteListener
import reporting.ErrorReporter
import app.log.Logger2
import logging.ErrorCategory
import app.background.RemoteConfigFetchFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import config.ConfigSource
import pl.bralavia.funnyweather.support.LApplication

/**
 * Access to Firebase Remote Config; a value is used only when it came from the server,
 * otherwise the caller's default is returned.
 */
object RemoteConfigHandler {
    /**
     * elapsedRealtime milliseconds of the last started fetch. It is set before the fetch runs, so
     * a failing fetch still counts toward the throttle.
     */
    var lastFetchTime: Long? = null
    /**
     * elapsedRealtime milliseconds of the last cloud-triggered fetch. A recent value blocks other
     * triggers for two hours.
     */
    var lastCloudFetchTime: Long? = null
    /**
     * Set only by init. Reading it earlier throws, which the getters catch and answer with the
     * default.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig
    /** Told after newly fetched or updated values were activated. */
    var listener: (() -> Unit)? = null
    val lock = ReentrantLock()
    val rwLock = ReentrantReadWriteLock()
    val updater = QueueExecutor(TaskPriority.URGENT, "RemoteConfigHandler_updater")

    init {
        LApplication.instance
    }

    val defaultScope = MainScope()
    val scope = defaultScope
    val configListener = RemoteConfigUpdateListener()

    fun getInt(location: String, value: Int): Int {
        // The value is read as a long and narrowed with toInt, which keeps only the low 32 bits:
        // 4294967297 becomes 1.
        var result = value.toLong()
        try {
            val v = getRemoteValue(location)
            if (v != null) {
                result = v.asLong()
            }
        } catch (t_: Exception) {
            ErrorReporter.report(
                ErrorCategory.LIBRARY_BUG, "RemoteConfigHandler",
                "getLong: $location", t_
            )
        }
        return result.toInt()
    }

    fun getStringSet(s: String, set: Set<String>?): Set<String>? {
        val effectiveValue = set
        val x = getString(s, null)
        // A null or empty string falls back to the given set.
        if (x != null && !x.isEmpty()) {
            val result: MutableSet<String>
            // A single ';' stands for an explicitly empty set.
            if (x == ";") {
                result = HashSet<String>(0)
            } else {
                // The split on commas does no trimming, so 'a, b' gives 'a' and ' b', and 'a,b,a'
                // gives {a, b}.
                val split = x.split(",").toTypedArray()
                result = HashSet<String>(split.size)
                Collections.addAll(result, *split)
            }
            return result
        }
        return effectiveValue
    }

    /**
     * Returns the cached value for [key], computing it with [function] and storing it
     * under the write lock when it is not cached yet.
     */
    fun getCached(
        cfg: ReentrantReadWriteLock,
        raw: RemoteValueCache,
        key: Enum<*>,
        function: (Any?, Any?) -> Any?
    ): Any? {
        var value: Any? = null
        var indicator = false
        // A hit is decided by the ordinal flag under the read lock, so a cached null counts as
        // present.
        cfg.read {
            if (raw.loaded[key.ordinal]) {
                value = raw.cache[key]
                indicator = true
            }
        }
        if (!indicator) {
            // key must also implement RemoteConfigEntry.
            val entry = key as RemoteConfigEntry
            // The value is computed outside any lock, so two threads that miss at once may both
            // compute it, and the later write wins.
            value = function(entry.getKey(), entry.getCachedValue())
            cfg.write {
                raw.cache.put(key, value)
                raw.loaded[key.ordinal] = true
            }
        }
        return value
    }

    fun fetchRemoteConfig(trigger: FetchTrigger) {
        val cfg = LApplication.instance
        cfg.appScope.launch(CoroutineName("RemoteConfigHandler.fetchRemoteConfig")) {
            // Waits until async init of the remote-config source has finished before checking the
            // instance.
            AsyncInitManager.await(ConfigSource.REMOTE_CONFIG)
            lock.withLock {
                // If init has not assigned remoteConfig yet, the problem is reported and no fetch
                // starts.
                if (!::remoteConfig.isInitialized) {
                    Logger2.reportException(false, IllegalStateException("Not initialized yet!"))
                    return@launch
                }
            }
            fetchThrottled(trigger)
        }
    }

    /**
     * Starts a fetch; unless triggered by a cloud message, it is skipped when the previous
     * one is too recent.
     */
    fun fetchThrottled(c: FetchTrigger) {
        lock.withLock {
            val now = SystemClock.elapsedRealtime()
            val cfg = LApplication.instance
            // Cloud messages always fetch. Other triggers are skipped within 20 s of the last
            // fetch or within 2 h (7,200,000 ms) of the last cloud fetch. For example, an
            // app-start trigger 15 s after a previous fetch does nothing.
            if (c != FetchTrigger.CLOUD_MESSAGE &&
                ((lastFetchTime != null && now - lastFetchTime!! < 20_000L) ||
                        (lastCloudFetchTime != null && now - lastCloudFetchTime!! < 2L * 60L * 60L * 1000L))
            ) return
            lastFetchTime = now
            val fetch2: Boolean = (c == FetchTrigger.CLOUD_MESSAGE)
            try {
                @Suppress("UNCHECKED_CAST")
                val task = (if (fetch2) {
                    // Cloud-triggered fetches pass a zero minimum interval and only fetch. Other
                    // triggers fetch and activate under the configured 7200 s interval.
                    remoteConfig.fetch(0L)
                } else {
                    remoteConfig.fetchAndActivate()
                }) as Task<Any?>
                // Completion is handled with the cloud flag and the trigger, and failures go to a
                // separate listener.
                task.addOnCompleteListener(FetchCompleteListener(fetch2, c)).addOnFailureListener(
                    RemoteConfigFetchFailureListener(
                        cfg
                    )
                )
            } catch (x: Exception) {
                // Exceptions thrown while starting the fetch are reported rather than rethrown.
                Logger2.reportException(true, x)
            }
        }
    }

    fun getString(location: String, value: String?): String? {
        try {
            val v = getRemoteValue(location)
            if (v != null) {
                return v.asString()
            }
        } catch (t_: Exception) {
            ErrorReporter.report(
                ErrorCategory.LIBRARY_BUG, "RemoteConfigHandler",
                "getString: $location", t_
            )
        }
        return value
    }

    fun getRemoteValue(key: String): FirebaseRemoteConfigValue? {
        // Only the field read is under lock; getValue runs outside it.
        val config = lock.withLock { remoteConfig }
        val v = config.getValue(key)
        // Values from in-app defaults or the static source give null, which every getter treats as
        // absent.
        return if (v.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) v else null
    }

    /**
     * Must run before fetches and getters can use the instance. It sets a 7200 s minimum fetch
     * interval, registers configListener, publishes the instance and starts a throttled first
     * fetch.
     */
    fun init(listener: () -> Unit) {
        this.listener = listener
        val firbaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(7200L)
            .build()
        firbaseRemoteConfig.setConfigSettingsAsync(settings)
        firbaseRemoteConfig.addOnConfigUpdateListener(configListener)
        remoteConfig = firbaseRemoteConfig
        fetchThrottled(FetchTrigger.LAPPLICATION)
    }

    fun getBoolean(location: String, value: Boolean): Boolean {
        try {
            val v = getRemoteValue(location)
            if (v != null) {
                // asBoolean throws for values Firebase cannot read as a boolean. That lands in the
                // catch, and the default is returned.
                return v.asBoolean()
            }
        } catch (t_: Exception) {
            ErrorReporter.report(
                ErrorCategory.LIBRARY_BUG, "RemoteConfigHandler",
                "getBoolean: $location", t_
            )
        }
        return value
    }
}
