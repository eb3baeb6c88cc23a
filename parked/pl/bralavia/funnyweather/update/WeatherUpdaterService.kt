package pl.bralavia.funnyweather.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.work.ListenableWorker
import appcore.AppCore
import builders.CurrentBuilder
import builders.DailyBuilder
import builders.HourlyBuilder
import builders.NearDailyBuilder
import builders.TextGenerator
import builders.WeatherBuilder
import compat.SdkCompat
import diag.EventType
import java.io.File
import java.io.FileNotFoundException
import java.io.FilenameFilter
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import locating.LastKnownLocation
import locating.LocationFound
import locating.LocationNoPermission
import locating.LocationRequests
import locating.LocationResult
import logging.Log
import notifications.EveningNotificationMaker
import notifications.MorningNotificationMaker
import org.json.JSONException
import phrases.PhraseSelector
import pl.bralavia.commons.lson.VersionException
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.AppComponent
import pl.bralavia.funnyweather.AppUtils
import pl.bralavia.funnyweather.BoolConfig
import pl.bralavia.funnyweather.FeatureUsage
import pl.bralavia.funnyweather.IntConfig
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.SyncScheduler
import pl.bralavia.funnyweather.SyncSource
import pl.bralavia.funnyweather.SyncTiming
import pl.bralavia.funnyweather.TaskPriority
import pl.bralavia.funnyweather.WeatherFiles
import pl.bralavia.funnyweather.WeatherLocation
import pl.bralavia.funnyweather.asyncinit.AsyncInit
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.WeatherUpdaterWorker
import pl.bralavia.funnyweather.support.WidgetProvider
import pl.bralavia.funnyweather.support.WidgetWeather
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.LFWeatherBundle
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.utils.Downloader.DownloadException
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import pl.bralavia.funnyweather.update.WeatherUpdaterServiceLogic.WusDownloadException
import providers.MutableWeatherQuery
import providers.ProviderCache
import providers.ProviderChoice
import providers.ProviderSelector
import providers.WeatherQuery
import settings.BooleanPref
import settings.DeveloperMode
import settings.FunnyTextsPrefetch
import settings.IntPref
import settings.PremiumProvidersDisabled
import settings.SyncDisabled
import startup.InitStage
import storage.WeatherStorage
import syncbroker.SyncRequest
import syncbroker.WeatherSyncBroker
import sysutils.AndroidUtils
import sysutils.SystemUtils
import app.util2.ToastLength
import sysutils.Trace
import texts.CurrentTextSource
import texts.DailyTextSource
import texts.FunnyTexts
import texts.GeneratorSession
import texts.TodayTextSource
import texts.TomorrowTextSource
import texts.UniqueTextGenerators
import tostring.ToStringHelper
import util.AnalyticsNames
import util.Stopwatch
import util.TimeFormat
import weatherchecks.currentTimestamp
import weatherchecks.isCurrent
import weatherchecks.isInvalid
import weatherchecks.timestampFor
import weathermodel.DownloadedWeather
import weathermodel.SerializedWeather
import weathermodel.WeatherConversions
import widgets.WidgetWeatherStore

/**
 * Performs a single run of weather work: a sync (location, download, delivery to the UI,
 * widgets and notifications), clearing of all weather data or deletion of a city.
 * An instance is used only once.
 */
class WeatherUpdaterService(arg: Arguments, scope: CoroutineScope) {
    val arguments: Arguments = arg
    val scope: CoroutineScope = scope
    val app: LApplication = LApplication.instance()
    val context: LApplication = app
    val appScope: CoroutineScope = context.appScope
    val dispatcher = WeatherUpdaterWorker.dispatcher
    val syncKey: String = arguments.location.syncKey
    val query: WeatherQuery = arguments.query
    /**
     * This is the query actually downloaded; handleSync may narrow it. The query from arguments
     * stays unchanged.
     */
    val mutableQuery = MutableWeatherQuery(query.hourlyCount, query.dailyCount, query.current)
    val startTime = Stopwatch()
    val defaultPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val lastSyncPrefs: SharedPreferences = context.getSharedPreferences("lastsync", 0)
    val noPersistPrefs: SharedPreferences = context.getSharedPreferences("nopersist", 0)
    val broker: WeatherSyncBroker = WeatherSyncBroker.getInstance(context)
    val appInBackground: Boolean = context.isInBackground()
    /**
     * Read once at construction. Later changes to the preference don't reach this field.
     */
    val autoLocation: Boolean = BooleanPref.AUTO_LOCATE_SWITCH.get(defaultPrefs)
    val cacheFile = File(context.filesDir, arguments.location.fileName)
    /**
     * Starts as success and is overwritten by deliverResult.
     */
    var result: ListenableWorker.Result = ListenableWorker.Result.success()

    var funnyTextsFuture: Deferred<FunnyTexts?>? = null
    lateinit var provider: ProviderChoice
    var actuallyDownloaded = false
    var errCode: DownloadErrorInfo? = null
    var syncFreqLimitMinutes = 0
    var syncTimestamp = 0L
    var premium = false
    var activeLocationFuture: Deferred<LocationResult>? = null
    var passiveLocationFuture: Deferred<LocationResult>? = null
    lateinit var isConnectedToNetFuture: Deferred<Boolean>
    /**
     * Set by deliverResult, clearWeatherData and city deletion. It is checked in runWork's finally
     * block.
     */
    var finished = false

    suspend fun downloadNewWeather(
        choice: ProviderChoice,
        location: LLocation,
        query: WeatherQuery,
        mode: String
    ): DownloadedWeather {
        val provider = choice.provider
        Log.debug(
            TAG,
            "Downloading weather data from $provider; query: $query; info: $choice" +
                ", syncSrc: ${arguments.source}; mode: $mode"
        )
        if (arguments.source == SyncSource.PERIODIC_NOTIFICATION) {
            AppCore.report(
                EventType.PERIODIC_NOTIF_NO_PRESYNC, TAG,
                "downloadNewWeather: downloading from periodic notification"
            )
            delay((Random.nextDouble() * 8.0).toLong())
        }
        val source = arguments.source
        var sourceName = source.id
        // Periodic-notification downloads carry "morning" or "evening" in the source name. That
        // name goes to the client and to analytics.
        if (source == SyncSource.PERIODIC_NOTIFICATION) {
            sourceName = "$sourceName ${if (arguments.morning) "morning" else "evening"}"
        }
        val client = provider.createClient(app, arguments.location)
        try {
            val weather = client.download(location, query, syncTimestamp, sourceName)
            Log.debug(TAG, "downloadNewWeather: downloaded from: $provider; mode: $mode")
            Analytics.logger.logProviderUsed(sourceName, provider)
            return weather
        } catch (e: DownloadException) {
            val connected = SystemUtils.isConnected(context)
            val responseCode = e.responseCode
            // Connectivity is checked again after the failure, and it comes first. An invalid-key
            // response code counts as API_KEY_INVALID only while connected; any other connected
            // failure is SERVER_DOWN.
            val errorCode = if (!connected) {
                DownloadErrorInfo.NOT_CONNECTED
            } else if (client.invalidKeyCodes().contains(responseCode)) {
                DownloadErrorInfo.API_KEY_INVALID
            } else {
                DownloadErrorInfo.SERVER_DOWN
            }
            // For NOT_CONNECTED the message is replaced with "disconnected".
            val message = if (errorCode == DownloadErrorInfo.NOT_CONNECTED) "disconnected" else e.message
            val exception = WusDownloadException(
                "Failed downloading weather data from provider: $provider, errorCode: $errorCode" +
                    ", rsp: $responseCode, msg: $message",
                e, errorCode, provider
            )
            when (errorCode) {
                // Invalid keys are recorded by the client's key index, not by the key.
                DownloadErrorInfo.API_KEY_INVALID -> Log.recordException(
                    false,
                    LRuntimeException("Invalid APIK #" + client.keyIndex(), exception)
                )
                DownloadErrorInfo.SERVER_DOWN -> {
                    Analytics.logger.logEvent(AnalyticsLogger.providerBundle(provider.id), "weather_srv_fail")
                    // Server failures always log an analytics event. They are recorded as
                    // exceptions only when REPORT_SRV_DOWN is on.
                    if (BoolConfig.REPORT_SRV_DOWN.value()) {
                        Log.recordException(true, exception)
                    }
                }
                else -> {}
            }
            throw exception
        }
    }

    suspend fun onParsingFailed(exception: WeatherException, mode: String) {
        // The report is joined, so it finishes before the optional exception record.
        AppCore.report(
            EventType.WEATHER_EXCEPTION, TAG,
            "downloadAndSendWeather: parsing failed ($mode)", exception
        ).join()
        if (exception.reportable) {
            Log.recordException(true, exception)
        }
    }

    fun onDownloadFailed(exception: WusDownloadException, mode: String) {
        val details: String
        val reported: WusDownloadException?
        if (exception.errorCode == DownloadErrorInfo.NOT_CONNECTED) {
            details = "; " + exception.message
            reported = null
        } else {
            details = ""
            reported = exception
        }
        AppCore.report(
            EventType.WEATHER_DOWNLOAD_FAIL, TAG,
            "downloadAndSendWeather: downloading failed ($mode)$details", reported
        )
        val provider = exception.provider
        val errorCode = exception.errorCode
        val bundle = Bundle(2)
        bundle.putString("provider_real", provider.id)
        bundle.putString("item_id", errorCode.id)
        Analytics.logger.logEvent(bundle, "weather_download_fail")
    }

    /**
     * Lookup order: the saved city for non-current slots, then the custom location when
     * auto-location is off, then the location service, then the last known location. On null,
     * errCode says why.
     */
    suspend fun obtainLLocation(activeLocation: Boolean): LLocation? {
        val forLocation = arguments.location
        val prefs = defaultPrefs
        // Saved cities never fall back to the device location. A missing or unreadable entry gives
        // OTHER.
        if (forLocation != WeatherLocation.CURRENT_LOCATION) {
            val key = forLocation.prefKey
            val serialized = prefs.getString(key, null)
            val location = if (serialized != null) LLocation.deserialize(serialized) else null
            if (location != null) {
                return location
            }
            AppCore.report(EventType.USER_FAIL, TAG, "obtainLLocation: null loc for key=$key")
            errCode = DownloadErrorInfo.OTHER
            return null
        }
        if (!autoLocation) {
            val serialized = prefs.getString("custom_llocation", null)
            val location = if (serialized != null) LLocation.deserialize(serialized) else null
            if (location != null && location.isValid()) {
                // A valid custom location makes location-related errors obsolete.
                when (errCode) {
                    DownloadErrorInfo.NO_LOC_PERM,
                    DownloadErrorInfo.AUTO_LOCATION_BROKEN,
                    DownloadErrorInfo.LOCATION_SETTINGS -> errCode = null
                    else -> {}
                }
                return location
            }
            AppCore.report(
                EventType.USER_FAIL, TAG,
                "obtainLLocation: custom loc enabled, but " +
                    (if (location == null) "null" else "invalid ($location)") + "! Enabling auto loc."
            )
            // This turns auto-location on for later runs. The autoLocation field of this instance
            // keeps its old value, but later preference reads in this run see true.
            prefs.edit().putBoolean("auto_locate_switch", true).apply()
        }
        val location = AndroidUtils.startTrace(TAG, "getLLocationFromLLocationService").use {
            getLLocationFromService(activeLocation)
        }
        if (location != null) {
            return location
        }
        Log.warn(TAG, "LLocSvc failed, using saved last known location.")
        val lastKnown = LastKnownLocation.load()
        if (lastKnown != null) {
            return lastKnown
        }
        AppCore.report(EventType.FAIL, TAG, "obtainLLocation: everything failed")
        val errorCode: DownloadErrorInfo
        // When some location permission is granted, the failure lies in locating itself. It is
        // AUTO_LOCATION_BROKEN when the sync came from enabling auto-location, otherwise
        // LOCATION_SETTINGS.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ||
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
        ) {
            if (arguments.source == SyncSource.AUTO_LOCATION_SETTING) {
                AppCore.report(
                    EventType.LOCATION_SETTINGS_BROKEN, TAG,
                    "obtainLLocation: auto loc doesn't work"
                )
                errorCode = DownloadErrorInfo.AUTO_LOCATION_BROKEN
            } else {
                AppCore.report(
                    EventType.LOCATION_SETTINGS_BROKEN, TAG,
                    "obtainLLocation: loc settings broken"
                )
                errorCode = DownloadErrorInfo.LOCATION_SETTINGS
            }
        } else {
            AppCore.report(EventType.NO_LOCATION_PERM, TAG, "obtainLLocation: no permission!")
            errorCode = DownloadErrorInfo.NO_LOC_PERM
        }
        errCode = errorCode
        return null
    }

    /** Builds the dailies; the last raw entry is not turned into a daily. */
    fun makeDailies(
        raws: List<ImmutableWeatherRaw>,
        place: String?,
        funnyTexts: FunnyTexts?,
        firstGenerator: TextGenerator,
        secondGenerator: TextGenerator,
        restGenerator: TextGenerator
    ): List<ImmutableLFWeatherDaily> {
        if (raws.isEmpty()) {
            return emptyList()
        }
        // With 8 raws, dailies come from indices 0..6. Today and tomorrow use NearDailyBuilder,
        // and 2..6 use DailyBuilder. With one raw only today is built, and with two both become
        // dailies. The last raw is left out only from three raws on.
        val size = raws.size
        val dailies = ArrayList<ImmutableLFWeatherDaily>(size)
        val context = context
        dailies.add(
            NearDailyBuilder(raws[0], place, TodayTextSource(context, funnyTexts), firstGenerator)
                .build().toImmutable()
        )
        if (size != 1) {
            // Tomorrow's builder receives today's daily, so today must be built first.
            dailies.add(
                NearDailyBuilder(
                    raws[1], place, TomorrowTextSource(context, funnyTexts), dailies[0], secondGenerator
                ).build().toImmutable()
            )
            // All later days share one text source and are built against the first two dailies.
            val firstTwo = listOf(dailies[0], dailies[1])
            val textSource = DailyTextSource(context, funnyTexts, 0)
            val last = size - 1
            for (i in 2 until last) {
                dailies.add(
                    DailyBuilder(raws[i], i, place, restGenerator, textSource, firstTwo).build().toImmutable()
                )
            }
        }
        return dailies
    }

    fun readSerializedWeather(): SerializedWeather? = WeatherStorage.readWeather(cacheFile, premium, query)

    suspend fun downloadAndSendWeather(
        trace: Trace,
        location: LLocation,
        premiumProviders: Boolean,
        choice: ProviderChoice
    ) {
        // Built from mutableQuery, which handleSync may have narrowed to only current or only the
        // forecast.
        val query = WeatherQuery(mutableQuery.hourlyCount, mutableQuery.dailyCount, mutableQuery.current)
        // A query asking for neither current nor forecast is recorded as a bug. Failure is sent
        // instead of downloading.
        if (!query.current && !query.wantsForecast) {
            Log.recordException(false, IllegalArgumentException(query.toString()))
            errCode = DownloadErrorInfo.BUG
            setNSendWeather(null, defaultLocation(), trace)
            return
        }
        Log.debug(TAG, "downloadAndSendWeather: Trying sync from ${arguments.source}")
        if (!isConnectedToNetFuture.await()) {
            AppCore.report(EventType.NET_IO_EXCEPTION, TAG, "downloadNewWeather: disconnected")
            errCode = DownloadErrorInfo.NOT_CONNECTED
            setNSendWeather(null, defaultLocation(), trace)
            return
        }
        AsyncInit.await(InitStage.LLOG_CENSOR)
        // Non-premium foreground syncs wait up to 6144 ms for ads before downloading. A timeout
        // just continues.
        if (!premium && !app.isInBackground()) {
            withTimeoutOrNull(6144L) { app.awaitAdsLoaded() }
            trace.checkpoint("ads_load_await")
        }
        // If the worker was cancelled during the waits above, it stops here, before the download
        // starts.
        coroutineContext.ensureActive()
        trace.putAttribute("true", "download")
        // The download runs in appScope, not in the worker's scope. Cancelling this worker stops
        // only the wait in await(). A download that is already under way still finishes and is
        // saved to cacheFile.
        val outcome = appScope.async<DownloadOutcome>(dispatcher) {
            val mode = if (premiumProviders) "premium" else "basic"
            try {
                val downloaded = downloadNewWeather(choice, location, query, mode)
                actuallyDownloaded = true
                DownloadOutcomeSuccess(WeatherStorage.save(cacheFile, downloaded))
            } catch (e: WusDownloadException) {
                onDownloadFailed(e, mode)
                recordSyncTimestamp()
                // After a failed download, saved weather is still delivered together with the
                // error code.
                val cached = readSerializedWeather()
                if (cached != null) DownloadOutcomePartial(cached, e.errorCode) else DownloadOutcomeFailed(e.errorCode)
            } catch (e: WeatherException) {
                onParsingFailed(e, mode)
                recordSyncTimestamp()
                // A parse failure becomes SERVER_DOWN, and saved weather is not used.
                DownloadOutcomeFailed(DownloadErrorInfo.SERVER_DOWN)
            }
        }.await()
        val weather: SerializedWeather?
        when (outcome) {
            is DownloadOutcomeFailed -> {
                errCode = outcome.errorCode
                weather = null
            }
            DownloadOutcomeRetry -> {
                finishWithNoResult(true, false)
                return
            }
            is DownloadOutcomePartial -> {
                errCode = outcome.errorCode
                weather = outcome.weather
            }
            is DownloadOutcomeSuccess -> weather = outcome.weather
        }
        setNSendWeather(weather, location, trace)
    }

    suspend fun runWork(): ListenableWorker.Result {
        // Completed in finally, so the coroutine launched below logs the total duration of every
        // run.
        val done = CompletableDeferred<Unit?>()
        val startedAt = SystemClock.elapsedRealtime()
        val thread = Thread.currentThread()
        scope.launch(TaskPriority.NORMAL) {
            done.await()
            Log.debug(
                TAG,
                "runWork: done after ${SystemClock.elapsedRealtime() - startedAt} ms on ${thread.name}; " +
                    this@WeatherUpdaterService
            )
        }
        try {
            dispatchRequest()
            return result
        } catch (e: Exception) {
            // Cancellation delivers an empty retry result and rethrows. ignoreForeground is set,
            // so no misuse is recorded.
            if (e is CancellationException) {
                Log.warn(TAG, "execute: cancelling work: $arguments;", e)
                finishWithNoResult(true, true)
                throw e
            }
            // Any other exception counts as a bug. The failure time is recorded, which starts the
            // 5-minute hold, and BUG is delivered. An exception while doing this is attached to
            // the original one.
            try {
                recordSyncTimestamp()
                deliverResult(FailureResult(DownloadErrorInfo.BUG, false))
            } catch (e2: Exception) {
                e.addSuppressed(e2)
            }
            Log.recordException(true, e)
            return ListenableWorker.Result.failure()
        } finally {
            // Every run ends with a delivery. Background sources get an empty result and others a
            // BUG failure, so no waiting receiver is left pending.
            if (!finished) {
                Log.recordException(false, IllegalStateException("WUS finished without calling finish(). $this"))
                if (arguments.source.isBackground) {
                    finishWithNoResult(false, false)
                } else {
                    deliverResult(FailureResult(DownloadErrorInfo.BUG, false))
                }
            }
            // Kept for the next run, which uses it when it has neither weather nor an error of its
            // own.
            lastErrorCode = errCode
            done.complete(null)
        }
    }

    /**
     * Weather maps to success, weather with an error to retry, and failure or empty to retry or
     * failure by its flag. Every path removes the pending request, broadcasts an UpdateResult and
     * marks this run finished.
     */
    fun deliverResult(res: WusResult) {
        val errorCode: DownloadErrorInfo?
        val bundle: LFWeatherBundle?
        when (res) {
            is FailureResult -> {
                result = if (res.retry) ListenableWorker.Result.retry() else ListenableWorker.Result.failure()
                errorCode = res.errorCode
                bundle = null
            }
            is EmptyResult -> {
                result = if (res.retry) ListenableWorker.Result.retry() else ListenableWorker.Result.failure()
                bundle = null
                errorCode = null
            }
            is WeatherResult -> {
                result = ListenableWorker.Result.success()
                bundle = res.bundle
                errorCode = null
            }
            is WeatherWithErrorResult -> {
                result = ListenableWorker.Result.retry()
                bundle = res.bundle
                errorCode = res.errorCode
            }
        }
        // Receivers always get a bundle. With no weather all its parts are null.
        val resultBundle = bundle ?: LFWeatherBundle(null, null, null)
        val source = arguments.source
        val location = arguments.location
        val uuid = arguments.uuid
        if (uuid != null) {
            broker.pendingRequests.remove(uuid)
        }
        val intent = Intent("pl.bralavia.funnyweather.action.WeatherServiceBroker.deliver_result")
            .putExtra(
                "pl.bralavia.funnyweather.extra.WeatherServiceBroker.result",
                UpdateResult(resultBundle, errorCode, source, location, uuid)
            )
        broker.localBroadcastManager.sendBroadcast(intent)
        finished = true
    }

    fun finishWithNoResult(retry: Boolean, ignoreForeground: Boolean) {
        Log.debug(TAG, "finishWithNoResult: retry=$retry, ignoreForeground=$ignoreForeground")
        // User-initiated or foreground callers expect weather or an error, and EmptyResult carries
        // neither. Such a call is recorded as misuse unless ignoreForeground is set.
        if (!ignoreForeground) {
            val source = arguments.source
            if (source.isUserInitiated || !source.isBackground) {
                Log.recordException(
                    false,
                    IllegalStateException(
                        "finishWithNoResult() should not be called from user sync. Sender: " + arguments.source
                    )
                )
            }
        }
        deliverResult(EmptyResult(retry))
    }

    /**
     * A place-only location used for error results. The name comes from the slot, or from city4 or
     * city3 depending on the auto-locate preference.
     */
    fun defaultLocation(): LLocation {
        val location = arguments.location
        return LLocation(
            place = AppUtils.getString(
                app,
                location.nameRes
                    ?: if (BooleanPref.AUTO_LOCATE_SWITCH.get(defaultPrefs)) R.string.city4 else R.string.city3
            )
        )
    }

    suspend fun getLLocationFromService(active: Boolean): LLocation? {
        // The active result is awaited for 16384 ms when active is requested, otherwise 2048 ms.
        // After a timeout the passive result gets another 256 ms. A null future yields null
        // without waiting.
        val timeout = if (active) 16384L else 2048L
        val locationResult: LocationResult? = try {
            withTimeout(timeout) { activeLocationFuture?.await() }
        } catch (e: TimeoutCancellationException) {
            try {
                val passive = withTimeout(256L) { passiveLocationFuture?.await() }
                Log.debug(TAG, "getLLocationFromService: using passive location.")
                passive
            } catch (e: TimeoutCancellationException) {
                Log.warn(TAG, "getLLocationFromService: using app-cached location.")
                null
            }
        }
        // Anything other than LocationFound with a location counts as failure and is reported.
        // That includes no permission and both timeouts.
        val found = locationResult as? LocationFound
        if (found != null) {
            val location = found.location
            if (location != null) {
                return location
            }
        }
        AppCore.report(EventType.NO_LOCATION, TAG, "getLLocationFromService: failure")
        return null
    }

    suspend fun handleSync(trace: Trace) {
        val source = arguments.source
        trace.putAttribute(appInBackground, "background")
        Log.debug(TAG, "handleSync: sync work started, src: $source, bkg: $appInBackground")
        AsyncInit.await(InitStage.LCORE)
        if (AndroidUtils.hasLocationPermission(context) &&
            (!appInBackground || AndroidUtils.hasBackgroundLocationPermission(context))
        ) {
            // Both requests start at once, so the passive result is ready as a fallback when the
            // active one times out. They run only with location permission, plus background
            // permission while the app is in the background.
            activeLocationFuture = scope.async(Dispatchers.Default) { LocationRequests.requestActive(context) }
            passiveLocationFuture = scope.async(Dispatchers.Default) { LocationRequests.requestPassive(context) }
        } else {
            Log.warn(
                TAG,
                "handleSync: insufficient location permissions; granted: " +
                    AndroidUtils.describeLocationPermissions(context, null)
            )
            // obtainLLocation clears this error again if a valid custom location is found.
            errCode = DownloadErrorInfo.NO_LOC_PERM
            // Both futures share one already-completed result. getLLocationFromService then
            // returns null at once instead of waiting out its timeouts.
            val noPermission = CompletableDeferred<LocationResult>()
            noPermission.complete(LocationNoPermission)
            activeLocationFuture = noPermission
            passiveLocationFuture = noPermission
        }
        AppUtils.runInBackground(TaskPriority.NORMAL, ProviderCache.store.name) { ProviderCache.load() }
        // This check runs in the background. downloadAndSendWeather awaits it before any download,
        // so it must be assigned before that call.
        isConnectedToNetFuture = scope.async(Dispatchers.IO) { SystemUtils.isConnected(context) }

        // Register this sync at the broker; observers are told about it unless it's a quiet background one.
        val uuid = arguments.uuid
        val forLocation = arguments.location
        val notify = source.isUserInitiated || !WeatherSyncBroker.quietMode
        val request = SyncRequest(notify, query, source)
        // If a request is already registered under this uuid, it is kept.
        broker.pendingRequests.computeIfAbsent(uuid) { request }
        if (notify) {
            broker.notifySyncStarted(source, forLocation)
        }
        AsyncInit.await(InitStage.REMOTE_CONFIG)

        FeatureUsage.record(AppComponent.WEATHER_UPDATER_SERVICE)
        if (source == SyncSource.PERSISTENT_NOTIFICATION ||
            source == SyncSource.PERSISTENT_NOTIFICATION_SETTING_CHANGED
        ) {
            val editor = noPersistPrefs.edit()
            editor.putLong("last_persistent_alarm", System.currentTimeMillis())
            editor.apply()
        }
        // Funny texts load in parallel only when prefetch is on. Otherwise the builders receive
        // null texts.
        if (FunnyTextsPrefetch.flag.get(app)) {
            funnyTextsFuture = scope.async(TaskPriority.NORMAL) { FunnyTexts.load(app) }
        }
        premium = app.checkPremium() != null
        // This must start after premium is assigned above, because readSerializedWeather passes
        // premium to WeatherStorage.
        val serializedFuture = scope.async(Dispatchers.IO) { readSerializedWeather() }
        SyncScheduler.ensureScheduled(true)
        if (premium) {
            defaultPrefs.edit().putBoolean("ever_premium", true).apply()
        }
        val isPremium = premium
        val ordinal = source.ordinal
        // Sources with ordinal 10 or 11 always get a 60-minute limit. All others get 9 minutes
        // with premium and 60 without. Reordering SyncSource changes which sources get which
        // limit.
        syncFreqLimitMinutes = if (ordinal != 10 && ordinal != 11) {
            if (isPremium) 9 else 60
        } else if (isPremium) {
            max(60, 60)
        } else {
            60
        }
        SystemUtils.updateUserProperties(app, false, premium)
        trace.checkpoint("init")
        // This timestamp is taken once. It serves the freshness checks, the failure window and the
        // provider client.
        syncTimestamp = System.currentTimeMillis()
        val currentSource = arguments.source
        if (currentSource == SyncSource.PERIODIC_NOTIFICATION ||
            currentSource == SyncSource.PERIODIC_NOTIFICATION_PRESYNC
        ) {
            val hour = (if (arguments.morning) IntPref.NOTIF_MORNING_HOUR else IntPref.NOTIF_EVENING_HOUR)
                .get(defaultPrefs)
            // A periodic run more than 8 hours away from the configured hour counts as a misfired
            // alarm and is aborted. For example, configured 7 and now 16 gives 9 and aborts. The
            // difference does not wrap around midnight, so hours 23 and 1 count as 22 apart.
            if (abs(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - hour) > 8) {
                AppCore.report(EventType.FAIL, TAG, "handleSync: alarm misfire, aborting periodic notif@$hour")
                result = ListenableWorker.Result.failure()
                finishWithNoResult(false, false)
                return
            }
        }
        val channel = arguments.source.notificationChannel
        if (channel != null && SdkCompat.hasNotificationChannels()) {
            // A disabled channel aborts the sync only when no widgets exist, because widgets can
            // still use the result.
            if (!WidgetProvider.hasWidgets(context) && !SystemUtils.isChannelEnabled(channel, context, true)) {
                AppCore.report(
                    EventType.POINTLESS_NOTIF_SYNC, TAG,
                    "handleSync: aborting sync from: ${arguments.source}, disabled channel: $channel"
                )
                finishWithNoResult(false, true)
                return
            }
        }
        val refreshSource = arguments.source
        if (refreshSource == SyncSource.WIDGET_UPDATE || refreshSource == SyncSource.PERSISTENT_NOTIFICATION) {
            // Widget and persistent-notification refreshes are dropped if weather was set less
            // than 64000 ms ago. lastWeatherSetRealtime lives in the companion object, so a set by
            // any instance counts.
            val sinceLast = SystemClock.elapsedRealtime() - lastWeatherSetRealtime
            if (sinceLast < 64000L) {
                AppCore.report(
                    EventType.BKG_REFRESH_THROTTLE, TAG,
                    "handleSync: aborting a bkg refresh from: ${arguments.source}" +
                        " because a refresh was done $sinceLast ms ago."
                )
                finishWithNoResult(false, false)
                return
            }
        }
        // The location lookup runs while storage is preloaded on IO. A user-initiated source
        // selects the long active-location wait.
        val locationFuture = scope.async { obtainLLocation(arguments.source.isUserInitiated) }
        withContext(Dispatchers.IO) { preloadStorage() }
        val serialized = serializedFuture.await()
        val location = locationFuture.await()
        trace.checkpoint("deser_and_location")
        if (location == null || !location.isValid()) {
            Log.info(
                TAG,
                "handleSync: " + (if (location == null) "no location" else "invalid location ($location)") +
                    "; forLocation=" + arguments.location
            )
            // This only fills errCode when no earlier step set a more specific one. Examples are
            // NO_LOC_PERM from the permission check or the codes set in obtainLLocation.
            if (errCode == null) {
                errCode = if (BooleanPref.AUTO_LOCATE_SWITCH.get(defaultPrefs)) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ||
                        ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
                    ) {
                        DownloadErrorInfo.AUTO_LOCATION_BROKEN
                    } else {
                        DownloadErrorInfo.NO_LOC_PERM
                    }
                } else {
                    DownloadErrorInfo.AUTO_LOCATION_BROKEN
                }
            }
            setNSendWeather(null, defaultLocation(), trace)
            return
        }
        val premiumProviders = premium && !PremiumProvidersDisabled.flag.get(app)
        provider = ProviderSelector.select(defaultPrefs, premiumProviders, arguments.source)
        val preferredProvider = provider.provider

        val shouldSync: Boolean
        if (!SyncDisabled.flag.get(app)) {
            val args = arguments
            if (args.source == SyncSource.MANUAL && DeveloperMode.flag.get(app)) {
                Log.debug(TAG, "decideToSync: ok - as Tsenirk")
                shouldSync = true
            } else {
                val lastFailed = lastSyncPrefs.getLong(syncKey, 0L)
                val sinceFailed = syncTimestamp - lastFailed
                // lastSyncPrefs holds the time of the last failed attempt, written by
                // recordSyncTimestamp. Within 300000 ms (5 min) of it nothing is downloaded,
                // whatever the later checks would say. Only a manual sync in developer mode gets
                // past this.
                if (sinceFailed < 300000L) {
                    Log.warn(
                        TAG,
                        "decideToSync: nope - last failed sync: " + TimeFormat.formatDateTime(lastFailed, null) +
                            " (" + TimeFormat.formatDuration(syncTimestamp - lastFailed) + " ago)"
                    )
                    shouldSync = false
                } else if (serialized == null) {
                    Log.debug(TAG, "decideToSync: ok - no serialized weather")
                    shouldSync = true
                } else if (args.source == SyncSource.CUSTOM_LOCATION) {
                    Log.debug(TAG, "decideToSync: ok - cust loc")
                    shouldSync = true
                } else if (args.source == SyncSource.PROVIDER_CHANGED) {
                    Log.debug(TAG, "decideToSync: ok - provider changed")
                    shouldSync = true
                } else if (args.cityAdded) {
                    Log.debug(TAG, "decideToSync: ok - city added")
                    shouldSync = true
                } else if (lastSyncPrefs.getBoolean("loc_changed", false)) {
                    Log.debug(TAG, "decideToSync: ok - loc changed")
                    shouldSync = true
                } else {
                    val info = "LS=" + TimeFormat.formatDateTime(serialized.timestamp(), null) +
                        ", S=" + args.source + ", Q=" + query
                    // Leave out of the download whatever part of the saved weather is still fresh.
                    if (query.current && query.wantsForecast) run adjust@{
                        val background = args.source.isBackground
                        // If the saved current weather is still fresh but the forecast is due,
                        // only the forecast is downloaded (current = false). If both are fresh,
                        // the query stays whole and timeToSync below decides.
                        if (!SyncTiming.isProperTime(
                                defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                                serialized.currentTimestamp(), background
                            )
                        ) {
                            if (SyncTiming.isProperTime(
                                    defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                                    serialized.forecastTimestamp(), background
                                )
                            ) {
                                if (Log.isVerbose()) {
                                    Log.verbose(
                                        TAG,
                                        "isProperTimeToSync: current data is fresh: " +
                                            TimeFormat.formatDateTime(serialized.currentTimestamp(), null)
                                    )
                                }
                                mutableQuery.current = false
                                return@adjust
                            }
                        }
                        // If current is due but the forecast is still fresh, the forecast counts
                        // drop to zero and only current is downloaded. The limit used here is at
                        // least 9 minutes with premium and 60 without.
                        if (SyncTiming.isProperTime(
                                defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                                serialized.currentTimestamp(), background
                            )
                        ) {
                            val limit = max(if (premium) 9 else 60, syncFreqLimitMinutes)
                            if (!SyncTiming.isProperTime(
                                    defaultPrefs, limit, syncTimestamp,
                                    serialized.forecastTimestamp(), background
                                )
                            ) {
                                // Without premium the forecast stays in the download unless the
                                // chosen provider appears in every check. The saved weather, its
                                // current entry, its first daily and its first hourly must all
                                // list it; an entry listing no providers passes. This way a kept
                                // forecast and a new current come from the same provider.
                                if (!premium) {
                                    val chosen = provider.provider
                                    if (!serialized.providers.contains(chosen)) {
                                        return@adjust
                                    }
                                    val current = serialized.current
                                    if (current != null) {
                                        val providers = current.providers()
                                        if (providers != null && !providers.contains(chosen)) {
                                            return@adjust
                                        }
                                    }
                                    val firstDaily = serialized.dailyRaws.firstOrNull()
                                    if (firstDaily != null) {
                                        val providers = firstDaily.providers()
                                        if (providers != null && !providers.contains(chosen)) {
                                            return@adjust
                                        }
                                    }
                                    val firstHourly = serialized.hourlyRaws.firstOrNull()
                                    if (firstHourly != null) {
                                        val providers = firstHourly.providers()
                                        if (providers != null && !providers.contains(chosen)) {
                                            return@adjust
                                        }
                                    }
                                }
                                if (Log.isVerbose()) {
                                    Log.verbose(
                                        TAG,
                                        "isProperTimeToSync: forecast data is fresh: " +
                                            TimeFormat.formatDateTime(serialized.forecastTimestamp(), null)
                                    )
                                }
                                mutableQuery.dailyCount = 0.coerceIn(0, 8)
                                mutableQuery.hourlyCount = 0.coerceIn(0, 128)
                            }
                        }
                    }
                    // timestampFor uses the query from arguments, not mutableQuery, which may have
                    // been narrowed above.
                    var timeToSync = SyncTiming.isProperTime(
                        defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                        serialized.timestampFor(query), args.source.isBackground
                    )
                    if (app.releaseType() != 2) {
                        timeToSync = if (timeToSync && args.source.isUserInitiated) {
                            Random.nextBoolean()
                        } else {
                            false
                        }
                    }
                    if (timeToSync) {
                        Log.debug(TAG, "decideToSync: ok time. $info")
                        shouldSync = true
                    } else {
                        val current = serialized.current
                        // Weather that is not due is still refetched if its saved current point
                        // lies more than maxDistanceMeters (70000 m) from the found location. If
                        // the saved weather doesn't include the preferred provider, a sync is
                        // forced too.
                        if (current != null &&
                            LLocation(current.latitude, current.longitude, current.time)
                                .distanceTo(location) > maxDistanceMeters
                        ) {
                            Log.debug(TAG, "decideToSync: ok - location mismatch")
                            shouldSync = true
                        } else if (serialized.providers.contains(preferredProvider)) {
                            Log.debug(TAG, "decideToSync: not syncing - $info")
                            shouldSync = false
                        } else {
                            Log.debug(TAG, "shouldSync: ok: providers mismatch")
                            shouldSync = true
                        }
                    }
                }
            }
        } else {
            Log.warn(TAG, "decideToSync: sync disabled")
            shouldSync = false
        }

        if (shouldSync) {
            downloadAndSendWeather(trace, location, premiumProviders, provider)
        } else {
            // With nothing saved and no error yet, the error is derived afterwards. It is
            // NOT_CONNECTED when offline, otherwise the error left by the previous run, or
            // SERVER_DOWN.
            if (serialized == null && errCode == null) {
                val errorCode = if (!SystemUtils.isConnected(context)) {
                    DownloadErrorInfo.NOT_CONNECTED
                } else {
                    lastErrorCode ?: DownloadErrorInfo.SERVER_DOWN
                }
                errCode = errorCode
                Log.warn(TAG, "handleSync: no weather, postfactum errorCode: $errorCode")
            }
            setNSendWeather(serialized, location, trace)
        }

        UniqueTextGenerators.serializeAndSave()
        val bundle = Bundle(2)
        bundle.putString("sync_source", AnalyticsNames.sanitize(source.id))
        Analytics.logger.logEvent(bundle, "weather_sync")
    }

    fun clearWeatherData() {
        Log.debug(TAG, "ClearWData: purging all that shit")
        val filesDir = context.filesDir
        synchronized(WeatherFiles.lock) {
            for (location in WeatherLocation.entries) {
                File(filesDir, location.fileName).delete()
                val prefix = "weatherjs_" + location.ordinal
                // Also deletes each slot's files starting with "weatherjs_" plus its ordinal.
                // listFiles returns null when the directory can't be listed.
                val files = filesDir.listFiles(FilenameFilter { _, name -> name.startsWith(prefix) })
                if (files != null) {
                    for (file in files) {
                        file.delete()
                    }
                }
                val editor = noPersistPrefs.edit()
                editor.clear()
                editor.apply()
                val editor2 = lastSyncPrefs.edit()
                editor2.clear()
                editor2.apply()
            }
            val store = ProviderCache.store
            // The provider cache file is deleted under the store's own lock, taken inside
            // WeatherFiles.lock.
            store.lock.lock()
            try {
                store.file.delete()
                // Evicts all cached entries.
                ProviderCache.memoryCache?.trimToSize(-1)
            } finally {
                store.lock.unlock()
            }
        }
        AndroidUtils.showToast(context, "WData cleared!", ToastLength.LENGTH_SHORT)
        // Set so that runWork's finally block does not treat this run as unfinished.
        finished = true
    }

    suspend fun handleWork() {
        // Dispatches on the action ordinal: 0 syncs, 1 clears all data, 2 deletes a city.
        // Reordering the enum changes this mapping.
        when (arguments.action.ordinal) {
            0 -> {
                AndroidUtils.startTrace(TAG, if (appInBackground) "sync-bkg" else "sync", TimeUnit.SECONDS).use {
                    handleSync(it)
                }
            }
            1 -> clearWeatherData()
            2 -> {
                val location = arguments.location
                Log.debug(TAG, "handleCityDeletion: starting")
                val editor = defaultPrefs.edit()
                val lastSyncEditor = lastSyncPrefs.edit()
                val tasks = ArrayList<Runnable>()
                val prefsTask = com.android.billingclient.api.T_2()
                tasks.add(prefsTask)
                val filesDir = context.filesDir
                // All moves run under WeatherFiles.lock, the same lock clearWeatherData uses.
                synchronized(WeatherFiles.lock) {
                    val entries = WeatherLocation.entries
                    // Deleting the last slot only removes that slot's preference, sync time and
                    // file.
                    if (location == entries[entries.size - 1]) {
                        prefsTask.b.add(Runnable {
                            editor.remove(location.prefKey)
                            lastSyncEditor.remove(location.syncKey)
                        })
                        tasks.add(Runnable { File(filesDir, location.fileName).delete() })
                    } else {
                        // Every following city moves one slot back.
                        var index = location.ordinal
                        val last = entries.size - 1
                        // Slots are walked upward, so each file moves into a slot whose own file
                        // has already moved on. Deleting slot 1 of 4 gives 2→1, then 3→2.
                        while (index < last) {
                            val current = entries[index]
                            index++
                            val next = entries[index]
                            // The next slot's values are read now, before any edit is applied, so
                            // they reflect the state before deletion.
                            val serialized = defaultPrefs.getString(next.prefKey, null)
                            val nextLocation = if (serialized == null) null else LLocation.deserialize(serialized)
                            tasks.add(Runnable {
                                File(filesDir, next.fileName).renameTo(File(filesDir, current.fileName))
                            })
                            prefsTask.b.add(Runnable {
                                if (nextLocation != null) {
                                    editor.putString(current.prefKey, serialized)
                                } else {
                                    editor.remove(current.prefKey)
                                }
                                // The failure time moves with the city, so the 5-minute hold stays
                                // with it.
                                lastSyncEditor.putLong(current.syncKey, lastSyncPrefs.getLong(next.syncKey, 0L))
                            })
                        }
                    }
                    // Added last, so both editors apply only after all edits have been queued.
                    prefsTask.b.add(Runnable {
                        editor.apply()
                        lastSyncEditor.apply()
                    })
                    for (task in tasks) {
                        task.run()
                    }
                }
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("pl.bralavia.funnyweather.action.city_deleted"))
                finished = true
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private suspend fun dispatchRequest() {
        val app = this.app
        // A blocked app gets an OTHER failure without retry, and no work is done.
        if (app.isBlocked()) {
            deliverResult(FailureResult(DownloadErrorInfo.OTHER, false))
            return
        }
        app.markBusy(null, true)
        handleWork()
    }

    suspend fun setNSendWeather(weather: SerializedWeather?, location: LLocation?, trace: Trace) {
        AndroidUtils.startTrace(TAG, "setNSendWeather").use { innerTrace ->
            setNSendWeatherImpl(
                WeatherConversions.toDownloaded(weather),
                location ?: defaultLocation(),
                innerTrace
            )
            trace.checkpoint("setNSendWeather")
        }
    }

    /**
     * Called only after a failed download, a parse failure or an unexpected exception. It starts
     * the 5-minute hold checked in handleSync. Clearing loc_changed means a failed attempt also
     * uses up the location-change trigger.
     */
    fun recordSyncTimestamp() {
        val editor = lastSyncPrefs.edit()
        editor.putLong(syncKey, System.currentTimeMillis())
        editor.putBoolean("loc_changed", false)
        editor.apply()
    }

    suspend fun setNSendWeatherImpl(weather: DownloadedWeather?, location: LLocation, trace: Trace) {
        AsyncInit.await(InitStage.NOTIFICATIONS)
        // Without weather, a failure with retry is sent. A missing errCode is recorded and
        // replaced with BUG.
        if (weather == null) {
            var errorCode = errCode
            if (errorCode == null) {
                Log.recordException(false, NullPointerException("No weather, null error"))
                errorCode = DownloadErrorInfo.BUG
            }
            AppCore.report(EventType.WEATHER_DOWNLOAD_FAIL, TAG, "setNSendWeather: no weather; error: $errorCode")
            Analytics.logger.logEvent(
                AnalyticsLogger.itemBundle(AnalyticsNames.sanitize(errorCode.id ?: "null")),
                "weather_sync_error"
            )
            deliverResult(FailureResult(errorCode, true))
            return
        }
        // Set only when weather is delivered, so the 64-second throttle counts only runs that had
        // weather.
        lastWeatherSetRealtime = SystemClock.elapsedRealtime()
        var current: ImmutableWeatherRaw? = weather.current
        val downloadedCurrent = current
        // A location mismatch over maxDistanceMeters is only recorded, in the background. The
        // weather is still used.
        if (downloadedCurrent != null && location.isValid()) {
            val weatherLocation = LLocation(
                downloadedCurrent.latitude, downloadedCurrent.longitude, downloadedCurrent.time
            )
            val distance = weatherLocation.distanceTo(location)
            if (distance > maxDistanceMeters) {
                val provider = downloadedCurrent.provider
                val requestedLocation = LLocation(location)
                AppUtils.runInBackground(TaskPriority.NORMAL, "WeatherUpdaterService@location_mismatch") {
                    Log.recordException(
                        false,
                        IllegalStateException(
                            "Weather location mismatch: $distance m, provider: $provider" +
                                ", requested: $requestedLocation, received: $weatherLocation"
                        )
                    )
                }
            }
        }
        val funnyTexts = funnyTextsFuture?.await()
        val checkedCurrent = current
        // If current is missing, invalid or outdated, the first valid current hourly replaces it.
        // If none qualifies, the original value is kept.
        if (checkedCurrent == null || checkedCurrent.isInvalid() || !checkedCurrent.isCurrent()) {
            var described = "null"
            if (checkedCurrent != null) {
                described = if (checkedCurrent.isInvalid()) {
                    "invalid"
                } else {
                    TimeFormat.formatTime(checkedCurrent.time, null)
                }
            }
            Log.debug(TAG, "setNSendWeather: using hourly as current (current: $described")
            for (raw in weather.hourlies) {
                if (!raw.isInvalid() && raw.isCurrent()) {
                    current = raw
                    break
                }
            }
        }
        AsyncInit.await(InitStage.LORI)
        if (app.releaseType() != 2) {
            WeatherBuilder.randomizeTexts = Random.nextDouble() > 0.18
        }
        // Hourlies and dailies are built in parallel. The current builder needs the hourlies, so
        // it waits only for those.
        val hourliesFuture = scope.async(Dispatchers.Default) {
            HourlyBuilder.buildAll(context, weather.hourlies, location.place, funnyTexts)
        }
        val dailiesFuture = scope.async(Dispatchers.Default) {
            // One session supplies the generators for today, tomorrow and the remaining days.
            GeneratorSession(UniqueTextGenerators.daily).use { session ->
                makeDailies(
                    weather.dailies, location.place, funnyTexts,
                    session.generator(), session.generator(), session.generator()
                )
            }
        }
        val hourlies = hourliesFuture.await()
        val currentRaw = current
        val currentWeather: ImmutableLFWeatherCurrent? = GeneratorSession(UniqueTextGenerators.current).use { session ->
            val generator = session.generator()
            if (currentRaw != null) {
                val builder: WeatherBuilder = CurrentBuilder(
                    currentRaw, location.place, CurrentTextSource(context, funnyTexts), hourlies, generator
                )
                builder.downloaded = actuallyDownloaded
                builder.build().toImmutable()
            } else {
                null
            }
        }
        val dailies = dailiesFuture.await()
        // Incomplete weather is reported only when no error code explains it.
        if (errCode == null) {
            if (!weather.isComplete(query)) {
                AppCore.report(
                    EventType.WEATHER_EXCEPTION, TAG,
                    "setNSendWeather: incomplete weather, but no error"
                )
            }
        }
        trace.checkpoint("set_weather")
        val isPremium = premium
        // A non-premium foreground sync lasts at least the configured seconds, capped at 16,
        // counted from construction. With 10 s and 3200 ms elapsed it waits 6800 ms. A remainder
        // of 128 ms or less is not waited.
        if (!isPremium && !arguments.source.isBackground) {
            var minSeconds: Int
            if (isPremium) {
                minSeconds = IntConfig.MIN_SYNC_TIME_SECONDS_PREMIUM.value()
                if (minSeconds > 8) {
                    minSeconds = 8
                }
            } else {
                minSeconds = IntConfig.MIN_SYNC_TIME_SECONDS_NON_PREMIUM.value()
                if (minSeconds > 16) {
                    minSeconds = 16
                }
            }
            val minDuration = minSeconds * 1000L
            val remaining = minDuration - startTime.elapsedMillis()
            if (remaining > 128L) {
                if (Log.isVerbose()) {
                    Log.verbose(
                        TAG,
                        "setNSendWeatherImpl: sleeping " + TimeFormat.formatDuration(remaining) +
                            "; min duration: " + TimeFormat.formatDuration(minDuration)
                    )
                }
                delay(remaining)
            }
        }
        trace.checkpoint("delay_await")
        val bundle = LFWeatherBundle(currentWeather, hourlies, dailies)
        val errorCode = errCode
        // The result is delivered before widgets and notifications are handled.
        deliverResult(if (errorCode != null) WeatherWithErrorResult(bundle, errorCode) else WeatherResult(bundle))

        // Widgets use only the current-location slot and at most the first 4 dailies.
        if (arguments.location == WeatherLocation.CURRENT_LOCATION) {
            var widgetDailies: List<ImmutableLFWeatherDaily>? = null
            if (dailies.isNotEmpty()) {
                widgetDailies = dailies.subList(0, min(4, dailies.size))
            }
            if (currentWeather != null) {
                if (widgetDailies != null) {
                    val widgetWeather = WidgetWeather(currentWeather, widgetDailies)
                    Log.debug("WidgetUpdater", "sendWidgetWeather()")
                    // Full widget weather is sent directly. Partial weather is merged with the
                    // stored copy and sent only if the merge is full.
                    if (widgetWeather.isFull()) {
                        com.google.common.util.concurrent.A_2.G(context, widgetWeather)
                        WidgetWeatherStore.send(context, widgetWeather)
                        Log.debug("WidgetUpdater", "sendWidgetWeather: full & success")
                    } else {
                        try {
                            val merged = WidgetWeatherStore.getInstance(context).mergeWith(widgetWeather)
                            if (merged.isFull()) {
                                WidgetWeatherStore.send(context, merged)
                                Log.debug("WidgetUpdater", "sendWidgetWeather: deserialize & success")
                            } else {
                                Log.warn("WidgetUpdater", "sendWidgetWeather: not full, not serializing")
                            }
                            if (merged.isFull()) {
                                com.google.common.util.concurrent.A_2.G(context, merged)
                            }
                        } catch (e: FileNotFoundException) {
                            // No saved widget weather to merge with yet.
                        } catch (e: JSONException) {
                            // VersionException is ignored. Other JSON errors are reported as
                            // broken data.
                            if (e !is VersionException) {
                                AppCore.report(EventType.BROKEN_DATA, "WidgetUpdater", "sendWidgetWeather()", e)
                            }
                        } catch (e: IOException) {
                            AppCore.report(EventType.FILE_IO_EXCEPTION, "WidgetUpdater", "sendWidgetWeather()", e)
                        }
                    }
                }
                // Current weather is saved even when there are no dailies for the widget.
                scope.launch { WidgetWeatherStore.saveCurrent(context, currentWeather) }
            }
        }

        if (arguments.source == SyncSource.PERIODIC_NOTIFICATION) {
            // A periodic notification needs both hourlies and dailies.
            if (hourlies.isNotEmpty() && dailies.isNotEmpty()) {
                val prefs = defaultPrefs
                // The "notifFail" preference turns periodic notifications off.
                if (prefs.getBoolean("notifFail", false)) {
                    AppCore.report(
                        EventType.FRAMEWORK_ERROR, TAG,
                        "makeAndSendPeriodicNotification: disabled; sys. bug"
                    )
                } else {
                    val now = Calendar.getInstance()
                    val lastShown = Calendar.getInstance()
                    val args = arguments
                    val noPersist = noPersistPrefs
                    lastShown.timeInMillis = noPersist.getLong(
                        if (args.morning) "last_notif_morning" else "last_notif_evening", 0L
                    )
                    var timeOfDay = "morning"
                    // At most one morning and one evening notification per calendar day, judged by
                    // year and day of year of the last shown time.
                    if (lastShown.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                        lastShown.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                    ) {
                        AppCore.report(
                            EventType.NOTIFICATION_OVERLOAD, TAG,
                            "makeAndSendPeriodicNotification: " + (if (!args.morning) "evening" else timeOfDay) +
                                " notification shown today! Last time: " +
                                TimeFormat.formatDateTime(lastShown.timeInMillis, null)
                        )
                    } else {
                        val evening: Boolean
                        val maker = if (args.morning) {
                            val today = if (dailies.isNotEmpty()) dailies[0] else null
                            evening = false
                            MorningNotificationMaker(
                                context, hourlies, today, currentWeather, PhraseSelector(3),
                                MainActivity.createIntent(context, false), {}
                            )
                        } else {
                            // The evening notification describes dailies[1], so it needs at least
                            // two dailies.
                            if (dailies.size < 2) {
                                AppCore.report(
                                    EventType.FAIL, TAG,
                                    "makeAndSendPeriodicNotification: no tomorrow"
                                )
                                return
                            }
                            evening = true
                            EveningNotificationMaker(context, dailies[1], PhraseSelector(2))
                        }
                        val content = try {
                            maker.make()
                        } catch (e: LRuntimeException) {
                            AppCore.report(EventType.FAIL, TAG, "makeAndSendPeriodicNotification: failed!", e)
                            return
                        }
                        if (!args.morning) {
                            timeOfDay = "evening"
                        }
                        // An icon of 0 means the maker produced no usable content, and nothing is
                        // posted.
                        if (content.icon == 0) {
                            AppCore.report(
                                EventType.BUG, TAG,
                                "makeAndSendPeriodicNotification: invalid: $maker"
                            )
                        } else {
                            val builder = NotificationCompat.Builder(context, "main")
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                                .setContentTitle(content.title)
                                .setColor(content.color)
                                .setAutoCancel(true)
                                .setContentText(content.text)
                                .extend(NotificationCompat.WearableExtender())
                                .setStyle(NotificationCompat.BigTextStyle().bigText(content.text))
                            val sound = prefs.getString(
                                if (args.morning) "morning_notif_sound" else "evening_notif_sound", null
                            )
                            if (!TextUtils.isEmpty(sound)) {
                                builder.setSound(Uri.parse(sound))
                                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            }
                            builder.setSmallIcon(content.icon)
                            val intent = content.intent
                            if (intent != null) {
                                // Morning and evening use different request codes. Under
                                // FLAG_UPDATE_CURRENT their pending intents then don't replace
                                // each other.
                                builder.setContentIntent(
                                    TaskStackBuilder.create(context)
                                        .addNextIntent(MainActivity.createIntent(context, evening))
                                        .addNextIntent(intent)
                                        .getPendingIntent(
                                            if (evening) 7470782 else 29168,
                                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                        )
                                )
                            }
                            val manager = ContextCompat.getSystemService(context, NotificationManager::class.java)
                            if (manager == null) {
                                AppCore.report(EventType.FRAMEWORK_ERROR, TAG, "No NotificationManager")
                            } else {
                                // Fixed ids mean a new notification replaces the previous one of
                                // the same time of day.
                                val notificationId = if (args.morning) 1 else 2
                                val notification = builder.build()
                                if (SystemUtils.postNotification(notification, notificationId) {
                                        manager.notify(notificationId, builder.build())
                                    }
                                ) {
                                    // The shown time is saved only when posting succeeded, so a
                                    // failed post doesn't use up the day's slot.
                                    val editor = noPersist.edit()
                                    editor.putLong(
                                        if (args.morning) "last_notif_morning" else "last_notif_evening",
                                        System.currentTimeMillis()
                                    )
                                    editor.apply()
                                    Log.debug(TAG, "makeAndSendPeriodicNotification: sent $timeOfDay")
                                    val shownBundle = Bundle(2)
                                    shownBundle.putString("method", if (args.morning) " morning" else "evening")
                                    Analytics.logger.logEvent(shownBundle, "notif_shown")
                                }
                            }
                        }
                    }
                }
            } else {
                val missing = if (hourlies.isEmpty() && dailies.isEmpty()) {
                    "hourlies & dailies"
                } else if (hourlies.isEmpty()) {
                    "hourlies"
                } else {
                    "dailies"
                }
                AppCore.report(EventType.FAIL, TAG, "setNSendWeather: no $missing")
            }
        }
    }

    override fun toString(): String {
        val helper = ToStringHelper("WeatherUpdaterService")
        helper.add(arguments, "args")
        helper.add(TimeFormat.formatDateTime(syncTimestamp, null), "syncTimestamp")
        helper.add(finished, "finished")
        helper.add(actuallyDownloaded, "actuallyDownloaded")
        helper.add(errCode, "errCode")
        helper.add(autoLocation, "autoLocation")
        helper.add(syncFreqLimitMinutes, "syncFreqLimitMinutes")
        helper.add(appInBackground, "appInBackground")
        helper.add(premium, "lpr")
        val active = activeLocationFuture
        helper.add(
            if (active == null) "null" else com.google.android.play.core.appupdate.B_2.A(active),
            "activeLocationFuture"
        )
        val passive = passiveLocationFuture
        helper.add(
            if (passive == null) "null" else com.google.android.play.core.appupdate.B_2.A(passive),
            "passiveLocationFuture"
        )
        helper.add(
            if (::isConnectedToNetFuture.isInitialized) {
                com.google.android.play.core.appupdate.B_2.A(isConnectedToNetFuture)
            } else {
                "null"
            },
            "isConnectedToNetFuture"
        )
        return helper.toString()
    }

    companion object {
        private const val TAG = "WeatherUpdaterService"

        /**
         * Shared by all instances. It carries the last run's error into the next one.
         */
        @JvmField
        var lastErrorCode: DownloadErrorInfo? = null

        /**
         * Always 70000 m.
         */
        @JvmField
        val maxDistanceMeters: Int = max(20000, 70000)

        /** [SystemClock.elapsedRealtime] of the last time weather was set. */
        @JvmField
        var lastWeatherSetRealtime: Long = -64L

        @JvmStatic
        fun preloadStorage() {
            WeatherStorage.preload()
        }
    }
}
