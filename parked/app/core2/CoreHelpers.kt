/*
 * Implements many callback and provider interfaces in one class, and the kind passed at
 * construction chooses what construct returns. Settings JSON becomes an AppSettings, with a
 * default for most missing keys. Stack traces are shortened by folding repeated runs of frames.
 * SQLite helpers, dex paths and native library directories are set up by handing off to framework
 * or helper code. Most session, event and lifecycle callbacks do nothing, and the three sparse
 * array getters return null. The companion object holds standalone helpers for sparse array
 * lookup, building or completing callback futures, and a recursive search through drawer item
 * children.
 */
package app.core2

import android.animation.ValueAnimator
import android.app.Activity
import android.util.SparseArray
import android.util.SparseIntArray

import androidx.datastore.core.CorruptionException
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper

import com.google.android.gms.internal.play_billing.zzhe

import app.futures.CallbackFuture
import app.futures.CompletionListener
import app.util.AppHelpers
import app.task.ActivityLifecycleListener
import app.init.AppInitializer
import app.db2.DbOpenConfig
import app.db2.OpenHelperFactory
import app.db2.OpenHelperProvider
import app.adapter.hooks.ItemPredicate
import app.adapter.hooks.ValueTriple

import startup.LazySetHolder
import startup.StartupHook
import common.SessionListener
import sessionevents.SessionEvents
import events.EventListener
import reflection.HashCombiner
import Y3.EventType
import datatree.Node
import datatree.SessionKey
import datatree.SessionResult
import datatree.SessionStore
import corruption.CorruptionHandler
import settings.AppSettings
import settings.ColorHolder
import settings.FeatureFlags
import settings.SettingsProvider
import listeners.PathListener
import writes.CompoundWrite
import writes.Path2
import hooks.CollectionHook
import database.DatabaseRef
import listadapter.ItemAdapter
import listadapter.ItemInfo
import classloading.ClassLoaderHook
import classloading.ClassLoaderListener
import holders.DefaultHolder
import cache.CacheEntry
import drawer.AbstractDrawerItem
import exceptions.ExceptionListener

import java.io.File
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

import org.json.JSONObject

open class CoreHelpers(
    val kind: Int,
) : CorruptionHandler,
    SettingsProvider,
    PathListener,
    ActivityLifecycleListener,
    StartupHook,
    SessionListener,
    EventListener,
    OpenHelperProvider,
    ExceptionListener,
    CollectionHook,
    ClassLoaderHook,
    ClassLoaderListener {

    /**
     * Discards both arguments and fixes kind to 23, which construct maps to its LazySetHolder
     * branch.
     */
    constructor(values: IntArray?, animator: ValueAnimator?) : this(23)

    override fun handleCorruption(fd: CorruptionException): Any? {
        // Rethrows the exception unchanged, so corrupted data is never replaced with a default
        // value here.
        throw fd
    }

    override fun onDisposed() {}

    override fun parseSettings(p1: CoreHelpers, data: JSONObject): AppSettings {
        val settingsVersion = data.optInt("settings_version", 0)

        // In seconds; it is used below only to work out the expiry when expires_at is absent.
        val cacheDuration = data.optInt("cache_duration", 3600)

        val onDemandRate = data.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val backoffBase = data.optDouble("on_demand_backoff_base", 1.2)
        val backoffStep = data.optInt("on_demand_backoff_step_duration_seconds", 60)

        // A missing session object falls back to the default limit of 8 custom exception events.
        val session = if (data.has("session")) {
            val sessionObj = data.getJSONObject("session")
            ColorHolder(sessionObj.optInt("max_custom_exception_events", 8), false)
        } else {
            ColorHolder(JSONObject().optInt("max_custom_exception_events", 8), false)
        }

        // features is required, because getJSONObject throws a JSONException when the key is
        // absent, while each flag inside falls back to its own default.
        val featuresObj = data.getJSONObject("features")
        val features = FeatureFlags(
            featuresObj.optBoolean("collect_reports", true),
            featuresObj.optBoolean("collect_anrs", false),
            featuresObj.optBoolean("collect_build_ids", false),
        )

        val expiresAt = if (data.has("expires_at")) {
            data.optLong("expires_at")
        } else {
            // The 1000L makes the multiplication Long, so large durations can't overflow Int; for
            // example, the default 3600 gives now plus 3,600,000 ms.
            System.currentTimeMillis() + cacheDuration * 1000L
        }

        return AppSettings(expiresAt, session, features, onDemandRate, backoffBase, backoffStep)
    }

    override fun getTimestampMillis(): Long {
        return System.currentTimeMillis()
    }

    override fun get(): Any? = DefaultHolder.instance

    override fun getSparseIntArraysFor(p1: Activity): Array<SparseIntArray>? = null

    override fun getSparseIntArrays(): Array<SparseIntArray>? = null

    override fun getPendingSparseArrays(): Array<SparseIntArray>? = null

    override fun createSqliteOpenHelper(config: DbOpenConfig): OpenHelperFactory {
        return FrameworkSQLiteOpenHelper(config.context, config.name, config.callback, config.inMemory, config.logging)
    }

    /**
     * Hands off to installDexPaths with fresh helper objects and the zip extension, and returns
     * its Boolean result unchanged.
     */
    override fun installMultiDex(loader: ClassLoader, dexFile: File, dataDirectory: File, oversized: Boolean): Boolean {
        val futures = AppInitializer(28)
        val extractor = app.network.AppHelpers(27)
        return AppHelpers.installDexPaths(
            loader, dexFile, dataDirectory, oversized,
            futures, "zip", extractor,
        )
    }

    // Collapses repeated runs of frames, keeping at most ten consecutive copies of a run.
    override fun foldRepeatedFrames(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Maps each frame to the index where it last started a run, so when a frame repeats, the
        // gap between the two indices is the candidate pattern length.
        val seen = HashMap<StackTraceElement, Int>()
        val result = elements.copyOf()
        var outIdx = 0
        // count is how many consecutive copies of the current run have been written; any frame
        // that is not part of a matching run resets it to 1.
        var count = 1
        var i = 0

        while (i < elements.size) {
            val e = elements[i]
            val prev = seen[e]

            if (prev != null) {
                val patternLen = i - prev
                // Checks that the pattern fits in the remaining frames before comparing, so the
                // loop never reads past the end of elements.
                if (i + patternLen <= elements.size) {
                    var allMatch = true
                    for (k in 0 until patternLen) {
                        if (elements[prev + k] != elements[i + k]) {
                            allMatch = false
                            break
                        }
                    }

                    if (allMatch) {
                        val newIdx = i + patternLen - 1
                        // Example: for [A,B,A,B,A,B,C], AB repeats at index 2 and is copied (count
                        // 2), then again at index 4 (count 3), and C is copied on its own, so the
                        // output equals the input. With twelve ABs, copying stops once count
                        // reaches 10, and the last two runs are skipped.
                        if (count < 10) {
                            val srcPos = i
                            val length = patternLen
                            System.arraycopy(elements, srcPos, result, outIdx, length)
                            outIdx += patternLen
                            count++
                        }
                        // Only the run's first frame moves its index forward, so the next run is
                        // compared against this one.
                        seen[e] = i
                        i = newIdx + 1
                        continue
                    }
                }
            }

            result[outIdx++] = elements[i]
            seen[e] = i
            count = 1
            i++
        }

        val trimmed = java.util.Arrays.copyOf(result, outIdx)
        // Returns the original array when no frame was dropped, and the shortened copy otherwise.
        if (outIdx < elements.size) {
            return trimmed
        }
        return elements
    }

    override fun onSessionTimeout(p1: Long) {}

    override fun onEventsRecorded(p1: Path2, p2: CompoundWrite) {}

    override fun onSessionsMerged(p1: SessionEvents, p2: HashSet<*>, p3: HashSet<*>) {}

    override fun onSessionAborted(p1: SessionEvents) {}

    override fun onDataRetrieved(p1: Path2, p2: Node, p3: Long) {}

    override fun onActivityStopped(p1: Activity) {}

    override fun resolveCached(key: SessionKey, current: SessionResult, isBootstrap: Boolean): SessionResult? = null

    override fun onSessionEvent(p1: Long, p2: CompoundWrite, p3: Path2) {}

    override fun loadCache(p1: SessionEvents): CacheEntry {
        val store = SessionStore(EventType.DEFAULT, p1.params.key)
        return CacheEntry(store, false, false)
    }

    override fun onSessionStarted(p1: SessionEvents) {}

    override fun onDataUpdated(p1: SessionEvents, p2: Node) {}

    override fun installDexFiles(loader: ClassLoader, dirs: HashSet<*>) {
        val extractor = CoreHelpers(28)
        app.network.AppHelpers.installNativeLibraryDirs(loader, dirs, extractor)
    }

    override fun apply(p1: Any?): Any? {
        // Any argument that is not a zzhe throws ClassCastException.
        val value = p1 as zzhe
        return value.zzc()
    }

    override fun onSettingsRetrieved(p1: Path2, p2: Node) {}

    override fun callBlocking(callable: Callable<*>): Any? {
        try {
            return callable.call()
        } catch (e: Throwable) {
            // Wraps every Throwable, including checked exceptions and Errors, in an unchecked
            // RuntimeException with the original as its cause, so callers need no checked
            // exception handling.
            throw RuntimeException(e)
        }
    }

    override fun onSessionEnded(p1: SessionEvents) {}

    override fun construct(): Any? {
        // kind chooses the container: 13 and 14 give new empty collections, and every other kind,
        // such as the 23 set by the secondary constructor, gives LazySetHolder(true).
        when (kind) {
            13 -> return ArrayDeque<Any?>()
            14 -> return ConcurrentHashMap<Any?, Any?>()
            else -> {
                return LazySetHolder(true)
            }
        }
    }

    override fun onEventCached(p1: Path2, p2: CompoundWrite) {}

    override fun onSessionsPurged(p1: SessionEvents, p2: HashSet<*>) {}

    /**
     * Calls makePathElements on target by reflection, passing a List, a null middle argument and a
     * second List, and casts the result to an array without a check.
     */
    override fun createElementArray(target: Any?, firstList: ArrayList<*>, secondList: ArrayList<*>): Array<Any?> =
        HashCombiner.invokeMethod(target, "makePathElements", List::class.java, firstList, null,
            List::class.java, secondList) as Array<Any?>

    companion object {
        // Index of the key, or of the entry just before where it would be inserted.
        fun findIndexOrPrevious(sparse: SparseArray<*>, key: Int): Int {
            // The code treats a negative result as the complement of the insertion point. For
            // example, with keys 10, 20 and 30, key 25 gives -3, which inverts to 2, and minus 1
            // gives index 1 (key 20). A key below every stored key gives -1.
            val index = sparse.indexOfKey(key)
            return if (index < 0) {
                (index.inv()) - 1
            } else {
                index
            }
        }

        fun allOf(executor: Executor? = null, mayInterruptIfRunning: Boolean = true, vararg callbacks: CompletionListener?): DatabaseRef {
            val future = CallbackFuture(mayInterruptIfRunning)
            // Null callbacks are skipped; the rest are all registered on the same executor, which
            // may be null.
            for (cb in callbacks) {
                if (cb != null) {
                    future.addCallback(executor, cb)
                }
            }
            return DatabaseRef(future, 1)
        }

        // Returns a future that is already completed with the given value.
        fun completeWith(value: Any?, vararg completionListeners: CompletionListener): CallbackFuture {
            val future = CallbackFuture(true)
            // Listeners are registered before the result is set, so notifyCallbacks below reaches
            // all of them.
            for (cl in completionListeners) {
                future.addCallback(null, cl)
            }
            val lock = future.lock
            // All state changes happen under the future's lock, so threads waiting on
            // doneCondition see result and done set together.
            lock.lock()
            try {
                val isDone = future.done
                // A future that is already done is returned as it is, keeping its first result.
                if (isDone) {
                    return future
                }
                future.entered = true
                future.result = value
                future.done = true
                future.doneCondition.signalAll()
                future.notifyCallbacks()
            } finally {
                lock.unlock()
            }
            return future
        }

        fun findMatchingItem(
            lastParentAdapter: ItemInfo<AbstractDrawerItem<*>>,
            depth: Int,
            parent: AbstractDrawerItem<*>,
            predicate: ItemPredicate<AbstractDrawerItem<*>>,
            stopOnMatch: Boolean,
        ): ValueTriple<Boolean, AbstractDrawerItem<*>?, ItemAdapter<*>?> {
            // Children are searched only when parent is collapsed; an expanded parent always
            // yields no match.
            if (!parent.expanded) {
                for (child in parent.subItems) {
                    // A matching child is returned at once only when stopOnMatch is true.
                    // Otherwise its own subtree is still searched depth first, and the first
                    // nested hit is passed up. The predicate always receives position -1.
                    if (predicate.matches(lastParentAdapter, child, -1) && stopOnMatch) {
                        return ValueTriple(true, child, null)
                    }
                    val result = findMatchingItem(lastParentAdapter, depth, child, predicate, stopOnMatch)
                    if (result.first) {
                        return result
                    }
                }
            }
            // Also the result when parent has no children.
            return ValueTriple(false, null, null)
        }
    }
}
