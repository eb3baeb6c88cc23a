/*
 * Finds, checks, caches and publishes the device's location on a dedicated background handler
 * thread. obtainLocation asks a primary provider and then an optional secondary one under a
 * timeout. handleNewLocation checks each fix against the copy cached in the "current_loc"
 * preferences, adds place names, stores the result when it changed and pushes it to locationState.
 * The read methods parse stored JSON and fall back to the legacy serial format. makeProviders
 * picks which providers serve as primary and fallback.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import logging.ErrorCategory
import reporting.ErrorReporter
import app.location.provider.GmsAvailabilityCheck
import app.location.provider.GmsLocationProvider
import app.location.provider.NativeLocationProvider
import app.log.Logger2 as AppLog
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.util2.PerfTrace
import app.prefs.BooleanPreference
import app.time.TimeFormat
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.funnyweather.lson.LSerialDetectedException
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.llocation.LLocation

private const val TAG = "LLocationService"

object LLocationService {

    val looper: Looper
    val dispatcher: HandlerDispatcher
    val prefs: SharedPreferences
    /**
     * Updated only from handleNewLocation, and only when the chosen fix differs from the cached
     * one.
     */
    val locationState: MutableStateFlow<LLocation?> = MutableStateFlow(null)
    val locationStateReader: StateFlow<LLocation?> = locationState.asStateFlow()
    /**
     * Set to SystemClock.elapsedRealtime() each time handleNewLocation returns a non-null result.
     */
    var lastFixTime: Long = 0

    init {
        val thread = HandlerThread("LFW_LLocationService", Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        prefs = LApplication.instance.getSharedPreferences("current_loc", Context.MODE_PRIVATE)
        // The thread is started first because a HandlerThread's looper only exists once it runs.
        looper = thread.looper
        dispatcher = Handler(looper).asCoroutineDispatcher("LFW_LLocationService")
        CoroutineScope(dispatcher + SupervisorJob() + CoroutineName("LFW_LLocationService"))
    }

    /**
     * Returns the cached location instead of a new query when spStart lies less than two minutes
     * in the past, unless the throttle-disable preference is on. For example, spStart 30 s ago
     * gives age 30000 < 120000, so a cached fix, if present, is returned.
     */
    fun checkCached(caller: String, spStart: Long): LocationSuccess? {
        val age = SystemClock.elapsedRealtime() - spStart
        if (age < 120_000L
                && !BooleanPreference.DISABLE_LOCATION_THROTTLE.get(LApplication.instance)
        ) {
            val lastLoc = readCachedLocation()
            if (lastLoc != null) {
                AppLog.warn(TAG, "$caller: throttling (${TimeFormat.formatDuration(age, precise = true)} ago)")
                return LocationSuccess(lastLoc, false, true, false)
            }
        }
        return null
    }

    /**
     * Tries the primary provider first and the secondary only if the primary yields null. Active
     * queries get 240 s and passive ones 8.192 s for the whole chain. Returns null on timeout or
     * when both providers return null.
     */
    suspend fun obtainLocation(primary: DeferredLocation, accurate: Boolean, active: Boolean, trace: PerfTrace, secondary: DeferredLocation?): LocationResult? {
        // provider being queried, reported if the query times out
        var current: DeferredLocation? = primary
        val timeout = if (active) 240_000L else 8_192L
        return try {
            withTimeout(timeout) {
                primary.handleNewLocation(true, accurate, active, trace)
                        ?: run {
                            // Switched before the secondary call so a timeout report names the
                            // provider that was still running.
                            current = secondary
                            secondary?.handleNewLocation(false, accurate, active, trace)
                        }
            }
        } catch (ex: TimeoutCancellationException) {
            ErrorReporter.reportIssue(
                    ErrorCategory.LLOCATION_SERVICE_INTERNAL,
                    TAG,
                    "obtainLocationImpl: ${if (active) "active" else "passive"} timed out (${current?.describe()})",
                    ex
            )
            null
        }
    }

    /**
     * Active mode fetches a fresh fix (coarse when not accurate), while passive mode takes the
     * provider's last known one. A valid fix is replaced by the cached one when the cached one is
     * newer, or when it lies within 1000 m and already has a name and country. A fix that differs
     * from the cache is then stored and published. Returns a LocationSuccess, or null for a
     * missing or invalid fix.
     */
    suspend fun DeferredLocation.handleNewLocation(isPreferred: Boolean, accurate: Boolean, active: Boolean, trace: PerfTrace): LocationResult? {
        var fix: LLocation? = if (active) {
            this.fetch(!accurate)
        } else {
            this.getLastLocation()
        }
        // The section name is "refresh" for active queries, and "get_last_accurate" or
        // "get_last_coarse" for passive ones.
        trace.recordSection(if (active) "refresh" else "get_last_".plus(if (accurate) "accurate" else "coarse"))
        if (fix != null && fix.isValid()) {
            val spare = readCachedLocation()
            if (spare != null) {
                if (spare.time > fix.time) {
                    if (active) {
                        AppLog.warn(TAG, "verifyNewLocation: previous location newer (${TimeFormat.formatTimestamp(spare.time, null)}) than the one from provider ${this.describe()} (${TimeFormat.formatTimestamp(fix.time, null)})")
                        LApplication.instance
                        val bundle = Bundle(3)
                        bundle.putString("item_id", describe())
                        AnalyticsLogger.instance.sendEvent(bundle, "auto_loc_outdated")
                    }
                    // A newer cached fix wins even over a fresh active fetch. Only that active
                    // case is logged and sent to analytics.
                    fix = spare
                } else if (spare.distanceTo(fix).roundToInt() < 1000 && spare.name != null && spare.country != null) {
                    AppLog.info(TAG, "verifyNewLocation: previous location is nearby, using it")
                    fix = spare
                }
            }
            // Computed after any swap to the cached fix, so a reused cached fix gives distance 0
            // and never counts as moved. A new fix 25 km from the cache sets loc_changed, while
            // one 15 km away does not.
            val moved = spare != null && fix.distanceTo(spare) > 20000
            // Names are resolved only when the name or country is missing. If resolution returns
            // null, the unnamed fix is kept.
            val withNames = if (fix.name != null && fix.country != null) fix
                            else LocationHelper.resolveLocationNames(fix, false) ?: fix
            // The named fix is what is stored, published and returned.
            fix = withNames
            // When nothing is cached, spare is null and this test passes, so the first valid fix
            // is always stored.
            if (!fix.equals(spare)) {
                prefs.edit {
                    putString("current_llocation", FutureUtils.serializeNonNull(withNames))
                    // loc_changed is only ever set to true here and is never cleared in this code.
                    if (moved) {
                        putBoolean("loc_changed", true)
                    }
                }
                val msg = "handleNewLocation: fetched new (${if (active) "fresh" else "last"}) loc from ${this.describe()}: $withNames" +
                        (if (moved) " Loc changed for weather!" else "")
                AppLog.info(TAG, msg)
                // Copied into a val so the update lambda captures a fixed, non-null value rather
                // than the mutable var.
                val newFix = fix
                locationState.update { newFix }
            }
        } else {
            AppLog.warn(TAG, "verifyNewLocation: ${fix?.let { "invalid ($it)" } ?: "null"} location from provider: ${this.describe()}")
            LApplication.instance
            val bundle = Bundle(3)
            bundle.putString("item_id", describe())
            bundle.putString("method", if (active) "active_refresh" else "last_known")
            AnalyticsLogger.instance.sendEvent(bundle, "auto_loc_invalid")
            fix = null
        }
        return if (fix != null) {
            lastFixTime = SystemClock.elapsedRealtime()
            trace.putAttribute(this.describe(), "provider")
            trace.putAttribute(isPreferred, "is_provider_preferred")
            trace.putAttribute(!active, "passive")
            trace.putAttribute(!accurate, "coarse")
            LocationSuccess(fix, isPreferred, false, accurate)
        } else null
    }

    /**
     * An absent preference gives null. JSON is tried first; an LSerialDetectedException means the
     * value is in the legacy serial format, which LLocationSerial decodes. JSON and LException
     * failures are reported and yield null, and any other exception is rethrown.
     */
    fun readCachedLocation(): LLocation? = prefs.getString("current_llocation", null)?.let {
        try {
            LLocation(LsonObject(JSONObject(it)))
        } catch (ex: Exception) {
            when (ex) {
                is LSerialDetectedException -> {
                    val serial = LLocationSerial()
                    serial.readFrom(ex.serialIn)
                    serial.toLLocation()
                }
                is JSONException, is LException -> {
                    ErrorReporter.report(ErrorCategory.BROKEN_DATA, "LLocation", "deserialize: ", ex, false)
                    null
                }
                else -> throw ex
            }
        }
    }

    /**
     * Same parsing as readCachedLocation, but reads "custom_llocation" from the application's own
     * preferences instead of the "current_loc" file.
     */
    fun readCustomLocation(): LLocation? =
            LApplication.instance.prefs.getString("custom_llocation", null)?.let {
                try {
                    LLocation(LsonObject(JSONObject(it)))
                } catch (ex: Exception) {
                    when (ex) {
                        is LSerialDetectedException -> {
                            val serial = LLocationSerial()
                            serial.readFrom(ex.serialIn)
                            serial.toLLocation()
                        }
                        is JSONException, is LException -> {
                            ErrorReporter.report(ErrorCategory.BROKEN_DATA, "LLocation", "deserialize: ", ex, false)
                            null
                        }
                        else -> throw ex
                    }
                }
            }

    fun getLocation(): LLocation? {
        // With auto-locate on, the cached automatic fix is used; otherwise the location the user
        // set is used.
        return if (BooleanPreference.AUTO_LOCATE_SWITCH.read(LApplication.instance.prefs)) {
            readCachedLocation()
        } else {
            readCustomLocation()
        }
    }

    /**
     * Either coarse or fine permission is enough. When both are missing, an exception is logged
     * before returning false.
     */
    fun hasLocationPermission(ctx: Context): Boolean {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        AppLog.reportException(false, IllegalStateException("No location permission"))
        return false
    }

    suspend fun makeProviders(ctx: Context): Pair<DeferredLocation, DeferredLocation?> {
        val applicationContext = ctx.applicationContext
        // The GMS availability check runs on the IO dispatcher, keeping it off the calling thread.
        val hasPlay: Boolean = withContext(Dispatchers.IO) { GmsAvailabilityCheck(applicationContext).check() }
        if (!hasPlay) {
            AppLog.warn(TAG, "makeProviders: GMS unavailable, using only native loc provider.")
        }
        // Native becomes primary when it is preferred or GMS is missing. GMS then serves as
        // fallback only if it is available. With GMS primary, native is always the fallback.
        val primary: DeferredLocation = if (BooleanPreference.NATIVE_LOCATION.get(ctx) || !hasPlay) {
            NativeLocationProvider(ctx)
        } else {
            GmsLocationProvider(ctx)
        }
        val fallback: DeferredLocation? = when (primary) {
            is NativeLocationProvider -> if (hasPlay) GmsLocationProvider(ctx) else null
            else -> NativeLocationProvider(ctx)
        }
        return primary to fallback
    }
}
