/*
 * Runs one piece of weather work for a single location slot and turns its outcome into a result
 * broadcast plus a WorkManager result. handleWork chooses among a sync, clearing all saved weather
 * and deleting a city, and runWork wraps it so that a missing delivery or a thrown exception still
 * ends in a broadcast. A sync starts location, connectivity and saved-weather reads side by side,
 * decides from saved timestamps whether to download, and then either fetches or reuses the saved
 * weather. setNSendWeatherImpl builds the current, hourly and daily models, delivers them, then
 * updates widgets and posts the periodic notification. Steps share errCode, the trimmed
 * mutableQuery and the finished flag, and the companion keeps the last error and the last time
 * weather was set, for later runs.
 */
package pl.bralavia.funnyweather.update

import app.util2.CacheRegistry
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
import reporting.ErrorReporter as AppCore
import app.weather.display.CurrentWeatherUpdater as CurrentBuilder
import app.weather.display.DailyWeatherUpdater as DailyBuilder
import app.weather.display.DailyWeatherUpdate as NearDailyBuilder
import app.weather.display.UniqueRandomTextGenerator as TextGenerator
import app.weather.display.WeatherTextBuilder as WeatherBuilder
import app.platform.isAndroid8OrLater
import app.util3.AppWidgets
import pl.bralavia.funnyweather.AnalyticsHelper
import logging.LogLevel as EventType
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
import app.location.LLocationService
import app.location.LocationRequests
import app.location.LocationResult
import app.location.LocationSuccess
import app.location.NoLocation
import app.log.Logger2 as Log
import notification.TomorrowNotificationTask as EveningNotificationMaker
import notification.MorningNotificationTask as MorningNotificationMaker
import org.json.JSONException
import app.intro.FunctionDispatcher as PhraseSelector
import pl.bralavia.funnyweather.lson.VersionException
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.FetchTrigger
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.RemoteSettings as BoolConfig
import pl.bralavia.funnyweather.RemoteConfigHandler
import pl.bralavia.funnyweather.IntConfig
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.NotificationChannelInfo
import pl.bralavia.funnyweather.SdkStateRefresher
import pl.bralavia.funnyweather.LocationHelper as SyncTiming
import pl.bralavia.funnyweather.TaskPriority
import pl.bralavia.funnyweather.WeatherFiles
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager as AsyncInit
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.WeatherUpdaterWorker
import pl.bralavia.funnyweather.support.WidgetProvider
import pl.bralavia.funnyweather.support.LFWidgetWeather as WidgetWeather
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly
import pl.bralavia.funnyweather.lfweather.LFWeatherBundle
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.utils.Downloader.DownloadException
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import pl.bralavia.funnyweather.update.WeatherUpdaterServiceLogic.WusDownloadException
import app.weather.forecast.MutableQuery
import app.weather.forecast.UserLocationCache
import app.weather.forecast.ProviderInfo
import app.weather.forecast.WeatherProviderSelector
import app.weather.forecast.FillingQuery
import app.prefs.BooleanPreference as BooleanPref
import settings.DeveloperMode
import settings.FunnyTextsPrefetch
import app.prefs.IntPreference as IntPref
import settings.PremiumProvidersDisabled
import settings.SyncDisabled
import config.ConfigSource as InitStage
import storage.WeatherStorage
import weather.codec.WeatherRawUtils
import app.sync.SyncState as SyncRequest
import app.sync.SyncReceiver as WeatherSyncBroker
import app.util2.AppUtils2 as AndroidUtils
import app.util2.AppUtils as SystemUtils
import pl.bralavia.funnyweather.isInBackground
import app.util2.ToastLength
import app.util2.PerfTrace as Trace
import app.weather.phrases.CurrentIconCatalog as CurrentTextSource
import app.weather.phrases.FutureIconCatalog as DailyTextSource
import app.weather.phrases.PhraseLookup as FunnyTexts
import app.weather.phrases.ReadLockScope
import app.weather.phrases.TodayPhraseSource as TodayTextSource
import app.weather.phrases.TomorrowPhraseSource as TomorrowTextSource
import app.weather.phrases.Tables
import com.google.common.base.MoreObjects
import app.util4.AppUtils2
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherCurrent
import util.ClockType
import util.Stopwatch
import app.time.TimeFormat
import app.weather.bundle.ImmutableWeatherRawBundle as DownloadedWeather
import app.weather.bundle.MutableWeatherRawBundle as SerializedWeather
import widgets.WidgetWeatherStore

/**
 * Performs a single run of weather work: a sync (location, download, delivery to the UI,
 * widgets and notifications), clearing of all weather data or deletion of a city.
 * An instance is used only once.
 */
class WeatherUpdaterService(arg: Arguments, scope: CoroutineScope) {
    val arguments: Arguments = arg
    val scope: CoroutineScope = scope
    val app: LApplication = LApplication.instance
    val context: LApplication = app
    val appScope: CoroutineScope = context.appScope
    /**
     * Dispatcher on which the download job runs inside the application scope in
     * downloadAndSendWeather.
     */
    val dispatcher = WeatherUpdaterWorker.dispatcher
    /**
     * Key in lastSyncPrefs under which recordSyncTimestamp stores the time of a failed sync; the
     * sync decision refuses a new download for 300000 ms after it, and city deletion moves these
     * values between slots.
     */
    val syncKey: String = arguments.location.syncKey
    val query: FillingQuery = arguments.hourliesRequest
    /**
     * Working copy of the requested query. The freshness checks in handleSync clear hasCurrent or
     * zero days and hours, and downloadAndSendWeather builds the actual download query from this
     * copy, so only the stale parts are fetched.
     */
    val mutableQuery = MutableQuery(query.hours, query.days, query.current)
    /**
     * Start of this run on the elapsed-realtime clock; setNSendWeatherImpl measures against it to
     * hold foreground syncs to a minimum visible duration.
     */
    val startTime = Stopwatch(SystemClock.elapsedRealtime(), ClockType.ELAPSED_REALTIME)
    val defaultPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Holds, per slot, the time of the last failed sync under syncKey, plus the shared loc_changed
     * flag that forces the next sync.
     */
    val lastSyncPrefs: SharedPreferences = context.getSharedPreferences("lastsync", 0)
    /**
     * Holds the last persistent-notification alarm time and the last morning and evening
     * notification times; clearWeatherData empties it.
     */
    val noPersistPrefs: SharedPreferences = context.getSharedPreferences("nopersist", 0)
    val broker: WeatherSyncBroker = WeatherSyncBroker.getInstance(context)
    /**
     * Captured once when the instance is built; later changes of the app's foreground state are
     * not seen by this run.
     */
    val appInBackground: Boolean = context.isInBackground
    /**
     * Read once here. obtainLLocation may switch the preference on when the custom location is
     * broken, but this field keeps the old value for the rest of the run.
     */
    val autoLocation: Boolean = BooleanPref.AUTO_LOCATE_SWITCH.get(defaultPrefs)
    /**
     * Saved weather for this slot, read by readSerializedWeather both for the sync decision and as
     * a fallback after a failed download.
     */
    val cacheFile = File(context.filesDir, arguments.location.fileName)
    /**
     * Returned by runWork; deliverResult overwrites it, so the last delivery decides whether the
     * worker succeeds, fails or retries.
     */
    var result: ListenableWorker.Result = ListenableWorker.Result.success()

    /**
     * Created only when phrase prefetching is enabled; when it stays null the text sources and
     * builders receive null phrases.
     */
    var funnyTextsFuture: Deferred<FunnyTexts?>? = null
    lateinit var provider: ProviderInfo
    /**
     * Handed to the current-weather builder as freshData; it starts false.
     */
    var actuallyDownloaded = false
    /**
     * The error gathered across the steps of a sync; null means none. It chooses between
     * WeatherResult and WeatherWithErrorResult, and runWork copies it into lastErrorCode at the
     * end.
     */
    var errCode: SyncError? = null
    /**
     * Minimum minutes between syncs, set in handleSync and passed to every SyncTiming check.
     */
    var syncFreqLimitMinutes = 0
    /**
     * Wall-clock time of the sync decision, passed to the provider client and to the freshness
     * checks.
     */
    var syncTimestamp = 0L
    var premium = false
    /**
     * Both futures are set in handleSync. Without location permission both point to one already
     * completed NoLocation deferred, so waiting on them returns at once.
     */
    var activeLocationFuture: Deferred<LocationResult>? = null
    var passiveLocationFuture: Deferred<LocationResult>? = null
    /**
     * Set in handleSync before downloadAndSendWeather awaits it; toString checks isInitialized
     * because other actions leave it unset.
     */
    lateinit var isConnectedToNetFuture: Deferred<Boolean>
    /**
     * Set by deliverResult, clearWeatherData and city deletion; runWork's finally block uses it to
     * detect a run that ended without any of them.
     */
    var finished = false

    /**
     * Creates a client for the chosen provider and fetches the requested parts. On a
     * DownloadException it sorts the failure into a SyncError, reports it according to that class,
     * and rethrows it as a WusDownloadException that carries the code and the provider, for the
     * caller to handle.
     */
    suspend fun downloadNewWeather(
        choice: ProviderInfo,
        location: LLocation,
        query: FillingQuery,
        mode: String
    ): DownloadedWeather {
        val provider = choice.providerToUse
        Log.debug(
            TAG,
            "Downloading weather data from $provider; query: $query; info: $choice" +
                ", syncSrc: ${arguments.src}; mode: $mode"
        )
        if (arguments.src == LocationInfo.PERIODIC_NOTIFICATION) {
            AppCore.report(
                EventType.PERIODIC_NOTIF_NO_PRESYNC, TAG,
                "downloadNewWeather: downloading from periodic notification"
            )
            // A random pause of 0 to 7 ms: for example a draw of 0.6 gives 4.8, which toLong
            // truncates to 4.
            delay((Random.nextDouble() * 8.0).toLong())
        }
        val source = arguments.src
        var sourceName = source.id
        if (source == LocationInfo.PERIODIC_NOTIFICATION) {
            // Periodic notification downloads are labelled with the source id followed by "
            // morning" or " evening", so the analytics call and the client can tell the two apart.
            sourceName = "$sourceName ${if (arguments.isMorning) "morning" else "evening"}"
        }
        val client = provider.createClient(app, arguments.location)
        try {
            val weather = client.fetchWeatherData(location, query, syncTimestamp, sourceName)
            Log.debug(TAG, "downloadNewWeather: downloaded from: $provider; mode: $mode")
            Analytics.logger.logWeatherApiCall(sourceName, provider)
            return weather
        } catch (e: DownloadException) {
            val connected = SystemUtils.isConnectedToNetwork(context)
            val responseCode = e.httpResponse
            // The order of the checks matters: being offline wins over any HTTP code. A response
            // code listed in the client's supportedErrors counts as fatal, and any other code
            // counts as a provider failure.
            val errorCode = if (!connected) {
                SyncError.NETWORK_UNAVAILABLE
            } else if (client.supportedErrors.contains(responseCode)) {
                SyncError.FATAL_EXCEPTION
            } else {
                SyncError.PROVIDER_FAILURE
            }
            // When offline, the log text reads "disconnected" rather than the underlying exception
            // message.
            val message = if (errorCode == SyncError.NETWORK_UNAVAILABLE) "disconnected" else e.message
            val exception = WusDownloadException(
                "Failed downloading weather data from provider: $provider, errorCode: $errorCode" +
                    ", rsp: $responseCode, msg: $message",
                e, errorCode, provider
            )
            // A fatal code is reported together with the client's key index; a provider failure is
            // logged to analytics and reported only while the REPORT_SRV_DOWN remote flag is on. A
            // network failure is not reported here.
            when (errorCode) {
                SyncError.FATAL_EXCEPTION -> Log.reportException(
                    false,
                    LRuntimeException("Invalid APIK #" + client.keyIndex, exception)
                )
                SyncError.PROVIDER_FAILURE -> {
                    Analytics.logger.logEvent(AnalyticsHelper.itemIdBundle(provider.id), "weather_srv_fail")
                    if (BoolConfig.REPORT_SRV_DOWN.value()) {
                        Log.reportException(true, exception)
                    }
                }
                else -> {}
            }
            // Rethrown so that the download job in downloadAndSendWeather can fall back to the
            // saved weather.
            throw exception
        }
    }

    /**
     * Waits for the event report to finish with join before sending the exception to crash
     * reporting, and sends it only when the exception is marked reportable.
     */
    suspend fun onParsingFailed(exception: WeatherException, mode: String) {
        AppCore.report(
            EventType.WEATHER_EXCEPTION, TAG,
            "downloadAndSendWeather: parsing failed ($mode)", exception
        ).join()
        if (exception.reportable) {
            Log.reportException(true, exception)
        }
    }

    fun onDownloadFailed(exception: WusDownloadException, mode: String) {
        val details: String
        val reported: WusDownloadException?
        if (exception.errorInfo == SyncError.NETWORK_UNAVAILABLE) {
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
        val errorCode = exception.errorInfo
        // The analytics event carries the provider id and the SyncError name; item_id is null when
        // the exception has no error code.
        val bundle = Bundle(2)
        bundle.putString("provider_real", provider.id)
        bundle.putString("item_id", errorCode?.name)
        Analytics.logger.logEvent(bundle, "weather_download_fail")
    }

    /**
     * Finds the location to sync, in this order: the saved city for a non-current slot, the custom
     * location when auto-locate is off, the location service, then the cached last known location.
     * Returns null and sets errCode when every source fails.
     */
    suspend fun obtainLLocation(activeLocation: Boolean): LLocation? {
        val forLocation = arguments.location
        val prefs = defaultPrefs
        if (forLocation != Location2.CURRENT_LOCATION) {
            val key = forLocation.prefKey
            val serialized = prefs.getString(key, null)
            val location = if (serialized != null) LLocation.deserialize(serialized) else null
            if (location != null) {
                return location
            }
            AppCore.report(EventType.USER_FAIL, TAG, "obtainLLocation: null loc for key=$key")
            // A city slot without a stored, deserializable location cannot be synced.
            errCode = SyncError.PROVIDER_ELEMENT_FAILURE
            return null
        }
        if (!autoLocation) {
            val serialized = prefs.getString("custom_llocation", null)
            val location = if (serialized != null) LLocation.deserialize(serialized) else null
            if (location != null && location.isValid()) {
                // A valid custom location makes location-related errors obsolete.
                when (errCode) {
                    // Only location errors are cleared here; any other earlier error, such as a
                    // network one, stays in errCode.
                    SyncError.MISSING_PERMISSION,
                    SyncError.BROKEN_LOCATION,
                    SyncError.LOCATION_SETTINGS -> errCode = null
                    else -> {}
                }
                return location
            }
            AppCore.report(
                EventType.USER_FAIL, TAG,
                "obtainLLocation: custom loc enabled, but " +
                    (if (location == null) "null" else "invalid ($location)") + "! Enabling auto loc."
            )
            // A missing or invalid custom location switches auto-locate on in the preferences, so
            // the lookup below and later runs use the location service.
            prefs.edit().putBoolean("auto_locate_switch", true).apply()
        }
        val location = AndroidUtils.startTrace(TAG, "getLLocationFromLLocationService").use {
            getLLocationFromService(activeLocation)
        }
        if (location != null) {
            return location
        }
        Log.warn(TAG, "LLocSvc failed, using saved last known location.")
        // Fallback when the service gives nothing within its timeouts.
        val lastKnown = LLocationService.readCachedLocation()
        if (lastKnown != null) {
            return lastKnown
        }
        AppCore.report(EventType.FAIL, TAG, "obtainLLocation: everything failed")
        val errorCode: SyncError
        // A return value of 0 means granted, as in PackageManager.PERMISSION_GRANTED. With either
        // coarse or fine permission granted, the failure is blamed on location settings rather
        // than on permission.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ||
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
        ) {
            // A sync started from the auto-location setting gets BROKEN_LOCATION; any other source
            // gets LOCATION_SETTINGS.
            if (arguments.src == LocationInfo.AUTO_LOCATION_SETTING) {
                AppCore.report(
                    EventType.LOCATION_SETTINGS_BROKEN, TAG,
                    "obtainLLocation: auto loc doesn't work"
                )
                errorCode = SyncError.BROKEN_LOCATION
            } else {
                AppCore.report(
                    EventType.LOCATION_SETTINGS_BROKEN, TAG,
                    "obtainLLocation: loc settings broken"
                )
                errorCode = SyncError.LOCATION_SETTINGS
            }
        } else {
            AppCore.report(EventType.NO_LOCATION_PERM, TAG, "obtainLLocation: no permission!")
            errorCode = SyncError.MISSING_PERMISSION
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
        // No raw entries yield an empty list, and none of the builders is created.
        if (raws.isEmpty()) {
            return emptyList()
        }
        val size = raws.size
        val dailies = ArrayList<ImmutableLFWeatherDaily>(size)
        val context = context
        // Index 0 becomes today, using the today phrase source and the first generator.
        dailies.add(
            NearDailyBuilder(raws[0], place, TodayTextSource(context, funnyTexts), firstGenerator)
                .build().asDaily
        )
        if (size != 1) {
            // Index 1 becomes tomorrow; its builder also receives today's finished daily.
            dailies.add(
                NearDailyBuilder(
                    raws[1], place, TomorrowTextSource(context, funnyTexts), dailies[0], secondGenerator
                ).build().asDaily
            )
            // Every later day is built against the first two finished dailies and shares a single
            // text source.
            val firstTwo = listOf(dailies[0], dailies[1])
            val textSource = DailyTextSource(context, funnyTexts, 0)
            val last = size - 1
            // For example, six raws produce dailies for indices 0 through 4: today, tomorrow, then
            // 2, 3 and 4 from this loop, which stops before index 5.
            for (i in 2 until last) {
                dailies.add(
                    DailyBuilder(raws[i], i, place, restGenerator, textSource, firstTwo).build().asDaily
                )
            }
        }
        return dailies
    }

    /**
     * Returns null when the slot has no saved weather.
     */
    fun readSerializedWeather(): SerializedWeather? = WeatherStorage.readWeather(cacheFile)

    suspend fun downloadAndSendWeather(
        trace: Trace,
        location: LLocation,
        premiumProviders: Boolean,
        choice: ProviderInfo
    ) {
        // Built from mutableQuery, so any parts that the freshness checks in handleSync dropped
        // are left out of the download.
        val query = FillingQuery(mutableQuery.hours, mutableQuery.days, mutableQuery.hasCurrent)
        // A query asking for neither current weather nor a forecast cannot be served: it is
        // reported, and a failure with FATAL_EXCEPTION is sent under the slot's default name.
        if (!query.current && !query.wantsForecast()) {
            Log.reportException(false, IllegalArgumentException(query.toString()))
            errCode = SyncError.FATAL_EXCEPTION
            setNSendWeather(null, defaultLocation(), trace)
            return
        }
        Log.debug(TAG, "downloadAndSendWeather: Trying sync from ${arguments.src}")
        // Awaits the connectivity check that handleSync started, so offline syncs end here before
        // any provider work.
        if (!isConnectedToNetFuture.await()) {
            AppCore.report(EventType.NET_IO_EXCEPTION, TAG, "downloadNewWeather: disconnected")
            errCode = SyncError.NETWORK_UNAVAILABLE
            setNSendWeather(null, defaultLocation(), trace)
            return
        }
        AsyncInit.await(InitStage.LLOG_CENSOR)
        // Non-premium foreground syncs wait up to 6144 ms for ads to load; if the wait runs out,
        // the sync goes on anyway.
        if (!premium && !app.isInBackground) {
            withTimeoutOrNull(6144L) { app.awaitAdsLoaded() }
            trace.recordSection("ads_load_await")
        }
        // Stops here if the worker was cancelled during the waits above, before the download
        // starts.
        coroutineContext.ensureActive()
        trace.putAttribute("true", "download")
        // The job belongs to the application scope and runs on the worker dispatcher, so
        // cancelling the calling coroutine ends only the await below and not the job. Every path
        // inside is mapped to a DownloadOutcome.
        val outcome = appScope.async<DownloadOutcome>(dispatcher) {
            val mode = if (premiumProviders) "premium" else "basic"
            try {
                // The main provider's download, with gaps filled from other providers and from the
                // saved weather, which it rewrites.
                when (val res = FetchWeatherLambda(trace, location, this@WeatherUpdaterService, null, choice, query, false)(this)) {
                    is WusSuccess -> DownloadOutcomeSuccess(res.data)
                    is WusPartialSuccess -> DownloadOutcomePartial(res.data, res.error)
                    is WusFailure -> DownloadOutcomeFailed(res.error)
                    WusIgnored -> DownloadOutcomeRetry
                }
            } catch (e: WusDownloadException) {
                onDownloadFailed(e, mode)
                recordSyncTimestamp()
                val cached = readSerializedWeather()
                if (cached != null) DownloadOutcomePartial(cached, e.errorInfo) else DownloadOutcomeFailed(e.errorInfo)
            } catch (e: WeatherException) {
                onParsingFailed(e, mode)
                recordSyncTimestamp()
                DownloadOutcomeFailed(SyncError.PROVIDER_FAILURE)
            }
        }.await()
        val weather: SerializedWeather?
        when (outcome) {
            is DownloadOutcomeFailed -> {
                errCode = outcome.errorCode
                weather = null
            }
            // An ignored fetch sends an empty result and asks WorkManager to retry, without
            // showing weather.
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
        // Failure outcomes arrive here with null weather, and setNSendWeatherImpl turns that into
        // a failure delivery with errCode.
        setNSendWeather(weather, location, trace)
    }

    /**
     * Runs the requested action and returns the WorkManager result that deliverResult set. A
     * helper coroutine logs the total duration once the done deferred completes in the finally
     * block.
     */
    suspend fun runWork(): ListenableWorker.Result {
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
            // result holds whatever the last deliverResult call stored, or the initial success
            // when no result was delivered, as after a clear-all or a city deletion.
            return result
        } catch (e: Exception) {
            // Cancellation sends an empty retry result without the foreground check and is then
            // rethrown, so coroutine cancellation still works.
            if (e is CancellationException) {
                Log.warn(TAG, "execute: cancelling work: $arguments;", e)
                finishWithNoResult(true, true)
                throw e
            }
            try {
                // A failure inside the failure handling is attached to the original exception as a
                // suppressed one, so the original is still reported and the failure result is
                // still returned.
                recordSyncTimestamp()
                deliverResult(FailureResult(SyncError.FATAL_EXCEPTION, false))
            } catch (e2: Exception) {
                e.addSuppressed(e2)
            }
            Log.reportException(true, e)
            return ListenableWorker.Result.failure()
        } finally {
            // Ensures that waiting observers get an answer: background sources finish quietly
            // without retry, and others receive a FATAL_EXCEPTION failure.
            if (!finished) {
                Log.reportException(false, IllegalStateException("WUS finished without calling finish(). $this"))
                if (arguments.src.isBackground) {
                    finishWithNoResult(false, false)
                } else {
                    deliverResult(FailureResult(SyncError.FATAL_EXCEPTION, false))
                }
            }
            // Kept for the next instance: handleSync uses it as the likely error when that run has
            // neither saved weather nor an error of its own.
            lastErrorCode = errCode
            done.complete(null)
        }
    }

    /**
     * Maps the outcome to a WorkManager result and an error code, then broadcasts an UpdateResult
     * locally and marks the run finished. Failure and empty results fail or retry according to
     * their flag; weather alone is a success; weather with an error asks for a retry.
     */
    fun deliverResult(res: DeliveryResult) {
        val errorCode: SyncError?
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
        // Observers always receive a bundle; with no weather its three parts are null.
        val resultBundle = bundle ?: LFWeatherBundle(null, null, null)
        val source = arguments.src
        val location = arguments.location
        val uuid = arguments.uuid
        if (uuid != null) {
            // Removes the pending request that handleSync registered under this uuid.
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

    /**
     * Ends the run with an empty result. Unless ignoreForeground is set, a call for a
     * user-initiated or foreground source is reported, since such a source is shown no weather and
     * no error.
     */
    fun finishWithNoResult(retry: Boolean, ignoreForeground: Boolean) {
        Log.debug(TAG, "finishWithNoResult: retry=$retry, ignoreForeground=$ignoreForeground")
        if (!ignoreForeground) {
            val source = arguments.src
            if (source.isUserInitiated || !source.isBackground) {
                Log.reportException(
                    false,
                    IllegalStateException(
                        "finishWithNoResult() should not be called from user sync. Sender: " + arguments.src
                    )
                )
            }
        }
        deliverResult(EmptyResult(retry))
    }

    /**
     * A location holding only a display name: the slot's own name resource, or one of two generic
     * city strings chosen by the current auto-locate preference. It is used when a sync ends
     * without a usable location.
     */
    fun defaultLocation(): LLocation {
        val location = arguments.location
        return LLocation(
            name = LocaleHelper.getString(
                app,
                location.nameRes
                    ?: if (BooleanPref.AUTO_LOCATE_SWITCH.get(defaultPrefs)) R.string.city4 else R.string.city3
            )
        )
    }

    /**
     * Waits 16384 ms for an active fix when active is true and 2048 ms otherwise. Only on a
     * timeout does it try the passive request for 256 ms more. For example, with active false and
     * no fix after 2048 ms, a passive result that is ready is used.
     */
    suspend fun getLLocationFromService(active: Boolean): LLocation? {
        val timeout = if (active) 16384L else 2048L
        val locationResult: LocationResult? = try {
            // When the future is null, await is skipped and the result is null, so no timeout
            // happens and the passive request is not tried.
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
        // Anything other than LocationSuccess with a location counts as failure and is reported.
        // That includes no permission and both timeouts.
        val found = locationResult as? LocationSuccess
        if (found != null) {
            val location = found.location
            if (location != null) {
                return location
            }
        }
        AppCore.report(EventType.NO_LOCATION, TAG, "getLLocationFromService: failure")
        return null
    }

    /**
     * Prepares a sync, decides whether to download, and then downloads or sends the saved weather.
     * The early exits are an alarm misfire, a disabled notification channel and the background
     * refresh throttle; each ends with finishWithNoResult.
     */
    suspend fun handleSync(trace: Trace) {
        val source = arguments.src
        trace.putAttribute(appInBackground, "background")
        Log.debug(TAG, "handleSync: sync work started, src: $source, bkg: $appInBackground")
        AsyncInit.await(InitStage.LCORE)
        // Location requests start only with a location permission and, while the app is in the
        // background, with background location access as well.
        if (AndroidUtils.hasLocationPermission(context) &&
            (!appInBackground || AndroidUtils.hasBackgroundLocation(context))
        ) {
            activeLocationFuture = scope.async(Dispatchers.Default) { LocationRequests.requestActive(context) }
            passiveLocationFuture = scope.async(Dispatchers.Default) { LocationRequests.requestPassive(context) }
        } else {
            Log.warn(
                TAG,
                "handleSync: insufficient location permissions; granted: " +
                    AndroidUtils.getLocationStatus(context, null)
            )
            // Missing permission counts as an error only for the current-location slot; city slots
            // use their stored coordinates.
            if (arguments.location == Location2.CURRENT_LOCATION) {
                errCode = SyncError.MISSING_PERMISSION
            }
            // A single completed deferred stands in for both requests, so getLLocationFromService
            // returns without waiting.
            val noPermission = CompletableDeferred<LocationResult>()
            noPermission.complete(NoLocation)
            activeLocationFuture = noPermission
            passiveLocationFuture = noPermission
        }
        LocaleHelper.submitTask(TaskPriority.NORMAL, "UserLocationCache") { UserLocationCache.readFromStore() }
        isConnectedToNetFuture = scope.async(Dispatchers.IO) { SystemUtils.isConnectedToNetwork(context) }

        // Register this sync at the broker; observers are told about it unless it's a quiet background one.
        val uuid = arguments.uuid
        val forLocation = arguments.location
        // User-initiated syncs always notify observers. Other syncs notify only outside the
        // broker's quiet mode.
        val notify = source.isUserInitiated || !WeatherSyncBroker.quietMode
        val request = SyncRequest(notify, query, source)
        // An existing request under the same uuid is kept, and deliverResult removes it when this
        // run ends.
        broker.pendingRequests.computeIfAbsent(uuid) { request }
        if (notify) {
            broker.notifySyncStarted(source, forLocation)
        }
        AsyncInit.await(InitStage.REMOTE_CONFIG)

        RemoteConfigHandler.fetchRemoteConfig(FetchTrigger.WEATHER_UPDATER_SERVICE)
        // Both persistent-notification sources store the alarm time in nopersist.
        if (source == LocationInfo.PERSISTENT_NOTIFICATION ||
            source == LocationInfo.PERSISTENT_NOTIFICATION_SETTING_CHANGED
        ) {
            val editor = noPersistPrefs.edit()
            editor.putLong("last_persistent_alarm", System.currentTimeMillis())
            editor.apply()
        }
        if (FunnyTextsPrefetch.flag.get(app)) {
            funnyTextsFuture = scope.async(TaskPriority.NORMAL) { FunnyTexts(app) }
        }
        premium = app.isPremium()
        // Reads the saved weather while the steps below run.
        val serializedFuture = scope.async(Dispatchers.IO) { readSerializedWeather() }
        SdkStateRefresher.refreshOutdated(true)
        if (premium) {
            defaultPrefs.edit().putBoolean("ever_premium", true).apply()
        }
        val isPremium = premium
        val ordinal = source.ordinal
        // Sources at ordinals 10 and 11 get 60 minutes whatever the premium state; every other
        // source gets 9 minutes for premium users and 60 otherwise.
        syncFreqLimitMinutes = if (ordinal != 10 && ordinal != 11) {
            if (isPremium) 9 else 60
        } else if (isPremium) {
            max(60, 60)
        } else {
            60
        }
        AnalyticsHelper.updateFirebaseKeys(Analytics.logger, app)
        trace.recordSection("init")
        syncTimestamp = System.currentTimeMillis()
        val currentSource = arguments.src
        // Both periodic notification sources abort when the current hour is more than 8 hours from
        // the configured notification hour. For example, an evening hour of 20 at 9:00 gives 11
        // and aborts, while 14:00 gives 6 and goes on. The difference does not wrap around
        // midnight.
        if (currentSource == LocationInfo.PERIODIC_NOTIFICATION ||
            currentSource == LocationInfo.PERIODIC_NOTIFICATION_PRESYNC
        ) {
            val hour = (if (arguments.isMorning) IntPref.NOTIF_MORNING_HOUR else IntPref.NOTIF_EVENING_HOUR)
                .get(defaultPrefs)
            if (abs(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - hour) > 8) {
                AppCore.report(EventType.FAIL, TAG, "handleSync: alarm misfire, aborting periodic notif@$hour")
                result = ListenableWorker.Result.failure()
                finishWithNoResult(false, false)
                return
            }
        }
        val channel = arguments.src.notificationChannel
        // On Android 8 and later, a sync whose only use is a notification is skipped when no
        // widgets exist and the source's channel is not active.
        if (channel != null && isAndroid8OrLater()) {
            if (!AppWidgets.hasWidgets(context) && !SystemUtils.isChannelActive(NotificationChannelInfo.entries.first { it.channelId == channel }, context, true)) {
                AppCore.report(
                    EventType.POINTLESS_NOTIF_SYNC, TAG,
                    "handleSync: aborting sync from: ${arguments.src}, disabled channel: $channel"
                )
                finishWithNoResult(false, true)
                return
            }
        }
        val refreshSource = arguments.src
        if (refreshSource == LocationInfo.WIDGET_UPDATE || refreshSource == LocationInfo.PERSISTENT_NOTIFICATION) {
            // Widget and persistent-notification refreshes are dropped within 64000 ms of the last
            // time weather was set. The initial value of -64 lets the first refresh through once
            // the device has been up for at least 63936 ms.
            val sinceLast = SystemClock.elapsedRealtime() - lastWeatherSetRealtime
            if (sinceLast < 64000L) {
                AppCore.report(
                    EventType.BKG_REFRESH_THROTTLE, TAG,
                    "handleSync: aborting a bkg refresh from: ${arguments.src}" +
                        " because a refresh was done $sinceLast ms ago."
                )
                finishWithNoResult(false, false)
                return
            }
        }
        // User-initiated sources ask for an active fix with the longer timeout; the location is
        // looked up while storage is preloaded on the IO dispatcher.
        val locationFuture = scope.async { obtainLLocation(arguments.src.isUserInitiated) }
        withContext(Dispatchers.IO) { preloadStorage() }
        val serialized = serializedFuture.await()
        val location = locationFuture.await()
        trace.recordSection("deser_and_location")
        if (location == null || !location.isValid()) {
            Log.info(
                TAG,
                "handleSync: " + (if (location == null) "no location" else "invalid location ($location)") +
                    "; forLocation=" + arguments.location
            )
            // An error that was already set, for example by obtainLLocation, is kept; otherwise
            // the error follows the current auto-locate preference and the permission state.
            if (errCode == null) {
                errCode = if (BooleanPref.AUTO_LOCATE_SWITCH.get(defaultPrefs)) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ||
                        ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
                    ) {
                        SyncError.BROKEN_LOCATION
                    } else {
                        SyncError.MISSING_PERMISSION
                    }
                } else {
                    SyncError.BROKEN_LOCATION
                }
            }
            setNSendWeather(null, defaultLocation(), trace)
            return
        }
        // Premium providers require premium and a PremiumProvidersDisabled flag that is off.
        val premiumProviders = premium && !PremiumProvidersDisabled.flag.get(app)
        provider = WeatherProviderSelector.resolveProvider(defaultPrefs, premiumProviders, location)
        val preferredProvider = provider.providerToUse

        val shouldSync: Boolean
        // Checks in order: sync disabled; the manual source with developer mode; a failure within
        // the last 5 minutes; no saved weather; custom location, provider change, city added or
        // loc_changed; then the freshness checks. The first match decides.
        if (!SyncDisabled.flag.get(app)) {
            val args = arguments
            if (args.src == LocationInfo.MANUAL && DeveloperMode.flag.get(app)) {
                Log.debug(TAG, "decideToSync: ok - as Tsenirk")
                shouldSync = true
            } else {
                // For example, with a failure recorded at 10:00:00 and now 10:03:00, 180000 ms is
                // below 300000, so no download happens and the saved weather is sent.
                val lastFailed = lastSyncPrefs.getLong(syncKey, 0L)
                val sinceFailed = syncTimestamp - lastFailed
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
                } else if (args.src == LocationInfo.CUSTOM_LOCATION) {
                    Log.debug(TAG, "decideToSync: ok - cust loc")
                    shouldSync = true
                } else if (args.src == LocationInfo.PROVIDER_CHANGED) {
                    Log.debug(TAG, "decideToSync: ok - provider changed")
                    shouldSync = true
                } else if (args.isCityAdded) {
                    Log.debug(TAG, "decideToSync: ok - city added")
                    shouldSync = true
                } else if (lastSyncPrefs.getBoolean("loc_changed", false)) {
                    Log.debug(TAG, "decideToSync: ok - loc changed")
                    shouldSync = true
                } else {
                    val info = "LS=" + TimeFormat.formatDateTime(serialized.expiryTime, null) +
                        ", S=" + args.src + ", Q=" + query
                    // Leave out of the download whatever part of the saved weather is still fresh.
                    if (query.current && query.wantsForecast()) run adjust@{
                        val background = args.src.isBackground
                        if (!SyncTiming.shouldSync(
                                defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                                serialized.sunriseTime, background
                            )
                        ) {
                            // No sync is due against sunriseTime but one is due against
                            // refreshTime, so only the current weather is left out of the
                            // download.
                            if (SyncTiming.shouldSync(
                                    defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                                    serialized.refreshTime, background
                                )
                            ) {
                                if (Log.isDebugBuild) {
                                    Log.debug(
                                        TAG,
                                        "isProperTimeToSync: current data is fresh: " +
                                            TimeFormat.formatDateTime(serialized.sunriseTime, null)
                                    )
                                }
                                mutableQuery.hasCurrent = false
                                return@adjust
                            }
                        }
                        if (SyncTiming.shouldSync(
                                defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                                serialized.sunriseTime, background
                            )
                        ) {
                            // For example, a premium user with a source outside ordinals 10 and 11
                            // has max(9, 9) = 9 minutes; a non-premium user has 60.
                            val limit = max(if (premium) 9 else 60, syncFreqLimitMinutes)
                            if (!SyncTiming.shouldSync(
                                    defaultPrefs, limit, syncTimestamp,
                                    serialized.refreshTime, background
                                )
                            ) {
                                // For non-premium users the forecast is kept out only if the
                                // chosen provider appears in alerts and in the provider lists of
                                // the current entry, the first daily and the first hourly,
                                // wherever those lists are present.
                                if (!premium) {
                                    val chosen = provider.providerToUse
                                    if (!serialized.alerts.contains(chosen)) {
                                        return@adjust
                                    }
                                    val current = serialized.current
                                    if (current != null) {
                                        val providers = current.providers
                                        if (providers != null && !providers.contains(chosen)) {
                                            return@adjust
                                        }
                                    }
                                    val firstDaily = serialized.daily.firstOrNull()
                                    if (firstDaily != null) {
                                        val providers = firstDaily.providers
                                        if (providers != null && !providers.contains(chosen)) {
                                            return@adjust
                                        }
                                    }
                                    val firstHourly = serialized.hourly.firstOrNull()
                                    if (firstHourly != null) {
                                        val providers = firstHourly.providers
                                        if (providers != null && !providers.contains(chosen)) {
                                            return@adjust
                                        }
                                    }
                                }
                                if (Log.isDebugBuild) {
                                    Log.debug(
                                        TAG,
                                        "isProperTimeToSync: forecast data is fresh: " +
                                            TimeFormat.formatDateTime(serialized.refreshTime, null)
                                    )
                                }
                                // Both parts of the forecast are removed from the download, which
                                // leaves only the current weather.
                                mutableQuery.days = 0.coerceIn(0, 8)
                                mutableQuery.hours = 0.coerceIn(0, 128)
                            }
                        }
                    }
                    // The final time check compares against the saved timestamp that
                    // WeatherRawUtils picks for this query.
                    var timeToSync = SyncTiming.shouldSync(
                        defaultPrefs, syncFreqLimitMinutes, syncTimestamp,
                        WeatherRawUtils.selectTimestamp(serialized, query), args.src.isBackground
                    )
                    // When releaseType is not 2, a positive result stands only for user-initiated
                    // sources, and even then only on a random coin flip.
                    if (app.releaseType() != 2) {
                        timeToSync = if (timeToSync && args.src.isUserInitiated) {
                            Random.nextBoolean()
                        } else {
                            false
                        }
                    }
                    if (timeToSync) {
                        Log.debug(TAG, "decideToSync: ok time. $info")
                        shouldSync = true
                    } else {
                        // The saved current weather lies more than maxDistanceMeters (70000 m)
                        // from the location found now, so a download is needed anyway.
                        val current = serialized.current
                        if (current != null &&
                            LLocation(current.locLat, current.locLon, current.timestamp)
                                .distanceTo(location) > maxDistanceMeters
                        ) {
                            Log.debug(TAG, "decideToSync: ok - location mismatch")
                            shouldSync = true
                        } else if (serialized.alerts.contains(preferredProvider)) {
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
            // No saved weather and no download: being offline explains it; otherwise the previous
            // run's error, or PROVIDER_FAILURE when there is none, is reported.
            if (serialized == null && errCode == null) {
                val errorCode = if (!SystemUtils.isConnectedToNetwork(context)) {
                    SyncError.NETWORK_UNAVAILABLE
                } else {
                    lastErrorCode ?: SyncError.PROVIDER_FAILURE
                }
                errCode = errorCode
                Log.warn(TAG, "handleSync: no weather, postfactum errorCode: $errorCode")
            }
            setNSendWeather(serialized, location, trace)
        }

        // Runs after both paths, including failure deliveries, but not after the early returns
        // above.
        Tables.saveAll()
        val bundle = Bundle(2)
        bundle.putString("sync_source", AppUtils2.toSnakeCase(source.id))
        Analytics.logger.logEvent(bundle, "weather_sync")
    }

    /**
     * Deletes every slot's weather file together with the files whose names start with weatherjs_
     * and the slot ordinal, clears the nopersist and lastsync preferences, and empties the user
     * location cache. No result is broadcast, so runWork returns the initial success.
     */
    fun clearWeatherData() {
        Log.debug(TAG, "ClearWData: purging all that shit")
        val filesDir = context.filesDir
        // Holding WeatherFiles.lock keeps the deletion from overlapping other weather file work
        // that uses the same lock, such as city deletion.
        synchronized(WeatherFiles.lock) {
            for (location in Location2.entries) {
                File(filesDir, location.fileName).delete()
                val prefix = "weatherjs_" + location.ordinal
                // listFiles returns null when the directory cannot be listed, so that case is
                // skipped.
                val files = filesDir.listFiles(FilenameFilter { _, name -> name.startsWith(prefix) })
                if (files != null) {
                    for (file in files) {
                        file.delete()
                    }
                }
                // Both preference files are cleared once per slot; each clear empties the whole
                // file.
                val editor = noPersistPrefs.edit()
                editor.clear()
                editor.apply()
                val editor2 = lastSyncPrefs.edit()
                editor2.clear()
                editor2.apply()
            }
            val store = UserLocationCache
            // The station cache file is deleted under the cache's own lock, taken inside
            // WeatherFiles.lock.
            store.lock.lock()
            try {
                store.store.delete()
                // Evicts all cached entries.
                store.cache?.trimToSize(-1)
            } finally {
                store.lock.unlock()
            }
        }
        AndroidUtils.showToastFromText(context, "WData cleared!", ToastLength.LENGTH_SHORT)
        // Marks the run finished so that runWork's finally block delivers nothing further.
        finished = true
    }

    suspend fun handleWork() {
        // Action ordinal 0 is a sync, 1 clears all weather data, and 2 deletes the city in
        // arguments.location.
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
                // Added to tasks first, so every preference edit is staged and applied before any
                // file is renamed or deleted.
                val prefsTask = CompositeRunnable()
                tasks.add(prefsTask)
                val filesDir = context.filesDir
                synchronized(WeatherFiles.lock) {
                    val entries = Location2.entries
                    // Deleting the last slot needs no shifting; its preference, sync key and file
                    // are removed.
                    if (location == entries[entries.size - 1]) {
                        prefsTask.runnables.add(Runnable {
                            editor.remove(location.prefKey)
                            lastSyncEditor.remove(location.syncKey)
                        })
                        tasks.add(Runnable { File(filesDir, location.fileName).delete() })
                    } else {
                        // Every following city moves one slot back.
                        var index = location.ordinal
                        val last = entries.size - 1
                        while (index < last) {
                            val current = entries[index]
                            index++
                            val next = entries[index]
                            // Read while the loop runs, before any edit is applied, so every value
                            // comes from the state before the deletion.
                            val serialized = defaultPrefs.getString(next.prefKey, null)
                            val nextLocation = if (serialized == null) null else LLocation.deserialize(serialized)
                            tasks.add(Runnable {
                                File(filesDir, next.fileName).renameTo(File(filesDir, current.fileName))
                            })
                            prefsTask.runnables.add(Runnable {
                                if (nextLocation != null) {
                                    editor.putString(current.prefKey, serialized)
                                } else {
                                    editor.remove(current.prefKey)
                                }
                                // An unset sync time in the next slot is copied as 0.
                                lastSyncEditor.putLong(current.syncKey, lastSyncPrefs.getLong(next.syncKey, 0L))
                            })
                        }
                        val lastEntry = entries[last]
                        prefsTask.runnables.add(Runnable {
                            editor.remove(lastEntry.prefKey)
                            lastSyncEditor.remove(lastEntry.syncKey)
                        })
                    }
                    // Runs last inside prefsTask, after every staged put and remove.
                    prefsTask.runnables.add(Runnable {
                        editor.apply()
                        lastSyncEditor.apply()
                    })
                    for (task in tasks) {
                        task.run()
                    }
                }
                // Observers learn of the deletion from this broadcast; no UpdateResult is sent.
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("pl.bralavia.funnyweather.action.city_deleted"))
                finished = true
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * A blocked app fails at once with PROVIDER_ELEMENT_FAILURE and no retry. Otherwise the app is
     * marked busy before the work starts.
     */
    private suspend fun dispatchRequest() {
        val app = this.app
        if (app.isBlocked()) {
            deliverResult(FailureResult(SyncError.PROVIDER_ELEMENT_FAILURE, false))
            return
        }
        app.markBusy(null, true)
        handleWork()
    }

    /**
     * Converts the saved weather to its immutable form and uses the default name-only location
     * when none is given, then records the time spent in the caller's trace.
     */
    suspend fun setNSendWeather(weather: SerializedWeather?, location: LLocation?, trace: Trace) {
        AndroidUtils.startTrace(TAG, "setNSendWeather").use { innerTrace ->
            setNSendWeatherImpl(
                weather?.toImmutable(),
                location ?: defaultLocation(),
                innerTrace
            )
            trace.recordSection("setNSendWeather")
        }
    }

    /**
     * Marks a sync attempt that produced no new weather: it blocks downloads for this slot for 5
     * minutes and clears loc_changed, so a location change does not force the next sync.
     */
    fun recordSyncTimestamp() {
        val editor = lastSyncPrefs.edit()
        editor.putLong(syncKey, System.currentTimeMillis())
        editor.putBoolean("loc_changed", false)
        editor.apply()
    }

    /**
     * With no weather it delivers a failure that asks for a retry. Otherwise it builds the
     * current, hourly and daily models, delivers them, and then updates widgets and the periodic
     * notification. Widget and notification steps run only after the delivery.
     */
    suspend fun setNSendWeatherImpl(weather: DownloadedWeather?, location: LLocation, trace: Trace) {
        AsyncInit.await(InitStage.NOTIFICATIONS)
        if (weather == null) {
            var errorCode = errCode
            // No weather and no error should not happen together; it is reported and treated as
            // FATAL_EXCEPTION.
            if (errorCode == null) {
                Log.reportException(false, NullPointerException("No weather, null error"))
                errorCode = SyncError.FATAL_EXCEPTION
            }
            AppCore.report(EventType.WEATHER_DOWNLOAD_FAIL, TAG, "setNSendWeather: no weather; error: $errorCode")
            Analytics.logger.logEvent(
                AnalyticsHelper.itemIdBundle(AppUtils2.toSnakeCase(errorCode.name)),
                "weather_sync_error"
            )
            deliverResult(FailureResult(errorCode, true))
            return
        }
        // Read by handleSync to throttle background refreshes that come within 64000 ms.
        lastWeatherSetRealtime = SystemClock.elapsedRealtime()
        var current: ImmutableWeatherRaw? = weather.rawWeather
        val downloadedCurrent = current
        if (downloadedCurrent != null && location.isValid()) {
            val weatherLocation = LLocation(
                downloadedCurrent.locLat, downloadedCurrent.locLon, downloadedCurrent.timestamp
            )
            val distance = weatherLocation.distanceTo(location)
            // Weather more than 70000 m from the requested location is still shown; the mismatch
            // is only reported, in a background task.
            if (distance > maxDistanceMeters) {
                val provider = downloadedCurrent.provider
                val requestedLocation = LLocation(location)
                LocaleHelper.submitTask(TaskPriority.NORMAL, "WeatherUpdaterService@location_mismatch") {
                    Log.reportException(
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
        if (checkedCurrent == null || WeatherRawUtils.isInvalid(checkedCurrent) || !WeatherRawUtils.isFresh(checkedCurrent)) {
            var described = "null"
            if (checkedCurrent != null) {
                described = if (WeatherRawUtils.isInvalid(checkedCurrent)) {
                    "invalid"
                } else {
                    TimeFormat.formatTime(checkedCurrent.timestamp, null)
                }
            }
            Log.debug(TAG, "setNSendWeather: using hourly as current (current: $described")
            // Uses the first hourly entry that is valid and fresh. If none qualifies, current
            // stays as it was, stale, invalid or null.
            for (raw in weather.hourlyForecasts) {
                if (!WeatherRawUtils.isInvalid(raw) && WeatherRawUtils.isFresh(raw)) {
                    current = raw
                    break
                }
            }
        }
        AsyncInit.await(InitStage.LORI)
        if (app.releaseType() != 2) {
            // Sets the text builders' shared randomizeTexts flag to true with a probability of
            // about 82%.
            WeatherBuilder.randomizeTexts = Random.nextDouble() > 0.18
        }
        // Hourlies and dailies are built in parallel on the default dispatcher.
        val hourliesFuture = scope.async(Dispatchers.Default) {
            @Suppress("UNCHECKED_CAST")
            (MapHourlyLambda(this@WeatherUpdaterService, weather, location, funnyTexts)(this) as List<ImmutableLFWeatherHourly>)
        }
        val dailiesFuture = scope.async(Dispatchers.Default) {
            // The today, tomorrow and later-days generators are held (read scopes opened in that
            // order, closed in reverse) while the dailies are built.
            ReadLockScope(Tables.weatherTable).use { todayScope ->
                ReadLockScope(Tables.dayTable).use { tomorrowScope ->
                    ReadLockScope(Tables.nightTable).use { laterScope ->
                        makeDailies(
                            weather.dailyForecasts, location.name, funnyTexts,
                            todayScope.getSnapshot(), tomorrowScope.getSnapshot(), laterScope.getSnapshot()
                        )
                    }
                }
            }
        }
        val hourlies = hourliesFuture.await()
        val currentRaw = current
        // The current model is built only after the hourlies are finished, because its builder
        // takes them as input.
        val currentWeather: ImmutableLFWeatherCurrent? = ReadLockScope(Tables.currentTable).use { session ->
            val generator = session.getSnapshot()
            if (currentRaw != null) {
                val builder: WeatherBuilder<MutableLFWeatherCurrent> = CurrentBuilder(
                    currentRaw, location.name, CurrentTextSource(context, funnyTexts), hourlies, generator
                )
                builder.freshData = actuallyDownloaded
                builder.build().toImmutable()
            } else {
                null
            }
        }
        val dailies = dailiesFuture.await()
        // Only checked when no error was recorded. For example, a query for 24 hours with 12 held
        // is reported as incomplete weather.
        if (errCode == null) {
            val held = WeatherRawUtils.countSummary(weather)
            if ((query.current && !held.current) || held.hours < query.hours || held.days < query.days) {
                AppCore.report(
                    EventType.WEATHER_EXCEPTION, TAG,
                    "setNSendWeather: incomplete weather, but no error"
                )
            }
        }
        trace.recordSection("set_weather")
        val isPremium = premium
        // Non-premium foreground syncs last at least the remote minimum, capped at 16 s. For
        // example, 10 s minus 3.5 s elapsed leaves 6500 ms, which is slept; 128 ms or less is not.
        if (!isPremium && !arguments.src.isBackground) {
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
                if (Log.isDebugBuild) {
                    Log.debug(
                        TAG,
                        "setNSendWeatherImpl: sleeping " + TimeFormat.formatDuration(remaining) +
                            "; min duration: " + TimeFormat.formatDuration(minDuration)
                    )
                }
                delay(remaining)
            }
        }
        trace.recordSection("delay_await")
        val bundle = LFWeatherBundle(currentWeather, hourlies, dailies)
        val errorCode = errCode
        // The delivery comes before the widget and notification work below, so an early return
        // there leaves the delivered result intact.
        deliverResult(if (errorCode != null) WeatherWithErrorResult(bundle, errorCode) else WeatherResult(bundle))

        // Widgets show only the current-location slot, with at most the first 4 dailies.
        if (arguments.location == Location2.CURRENT_LOCATION) {
            var widgetDailies: List<ImmutableLFWeatherDaily>? = null
            if (dailies.isNotEmpty()) {
                widgetDailies = dailies.subList(0, min(4, dailies.size))
            }
            if (currentWeather != null) {
                if (widgetDailies != null) {
                    val widgetWeather = WidgetWeather(currentWeather, widgetDailies)
                    Log.debug("WidgetUpdater", "sendWidgetWeather()")
                    // A widget set with enough dailies is shown and stored directly. Otherwise it
                    // is merged with the stored widget weather, and the merge is stored and shown
                    // only if it then has enough dailies.
                    if (widgetWeather.hasEnoughDailies()) {
                        widget.WidgetRefresher.updateAll(context, widgetWeather)
                        WidgetWeatherStore.send(context, widgetWeather)
                        Log.debug("WidgetUpdater", "sendWidgetWeather: full & success")
                    } else {
                        try {
                            val merged = WidgetWeatherStore.getInstance(context).mergeWith(widgetWeather)
                            if (merged.hasEnoughDailies()) {
                                WidgetWeatherStore.send(context, merged)
                                Log.debug("WidgetUpdater", "sendWidgetWeather: deserialize & success")
                            } else {
                                Log.warn("WidgetUpdater", "sendWidgetWeather: not full, not serializing")
                            }
                            if (merged.hasEnoughDailies()) {
                                widget.WidgetRefresher.updateAll(context, merged)
                            }
                        } catch (e: FileNotFoundException) {
                            // No saved widget weather to merge with yet.
                        } catch (e: JSONException) {
                            // A VersionException is a JSONException that is not reported.
                            if (e !is VersionException) {
                                AppCore.report(EventType.BROKEN_DATA, "WidgetUpdater", "sendWidgetWeather()", e)
                            }
                        } catch (e: IOException) {
                            AppCore.report(EventType.FILE_IO_EXCEPTION, "WidgetUpdater", "sendWidgetWeather()", e)
                        }
                    }
                }
                // Saves the current model in this run's scope, without waiting.
                scope.launch(block = SaveCurrentLambda(currentWeather))
            }
        }

        if (arguments.src == LocationInfo.PERIODIC_NOTIFICATION) {
            // The periodic notification needs both hourlies and dailies; if either is empty, the
            // missing part is reported instead.
            if (hourlies.isNotEmpty() && dailies.isNotEmpty()) {
                val prefs = defaultPrefs
                // Set when a notification could not be posted because of a system fault; periodic
                // notifications stay off while it is set.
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
                        if (args.isMorning) "last_notif_morning" else "last_notif_evening", 0L
                    )
                    var timeOfDay = "morning"
                    // At most one morning and one evening notification per calendar day, judged by
                    // the stored time of the last one shown.
                    if (lastShown.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                        lastShown.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                    ) {
                        AppCore.report(
                            EventType.NOTIFICATION_OVERLOAD, TAG,
                            "makeAndSendPeriodicNotification: " + (if (!args.isMorning) "evening" else timeOfDay) +
                                " notification shown today! Last time: " +
                                TimeFormat.formatDateTime(lastShown.timeInMillis, null)
                        )
                    } else {
                        val evening: Boolean
                        val maker = if (args.isMorning) {
                            val today = if (dailies.isNotEmpty()) dailies[0] else null
                            evening = false
                            MorningNotificationMaker(
                                context, hourlies, today, currentWeather, PhraseSelector(3),
                                MainActivity.createIntent(context, false), HourlyActivityLauncher()
                            )
                        } else {
                            // The evening notification describes tomorrow, so it needs dailies[1].
                            // Returning here skips only the notification, since the weather has
                            // already been delivered.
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
                            maker.createModel()
                        } catch (e: LRuntimeException) {
                            AppCore.report(EventType.FAIL, TAG, "makeAndSendPeriodicNotification: failed!", e)
                            return
                        }
                        if (!args.isMorning) {
                            timeOfDay = "evening"
                        }
                        // A model with icon 0 cannot be posted and is reported instead.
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
                                .setContentText(content.content)
                                .extend(NotificationCompat.WearableExtender())
                                .setStyle(NotificationCompat.BigTextStyle().bigText(content.content))
                            val sound = prefs.getString(
                                if (args.isMorning) "morning_notif_sound" else "evening_notif_sound", null
                            )
                            // A chosen sound applies only when one is stored for that time of day;
                            // an empty or missing value keeps the channel's default.
                            if (!TextUtils.isEmpty(sound)) {
                                builder.setSound(Uri.parse(sound))
                                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            }
                            builder.setSmallIcon(content.icon)
                            val intent = content.intent
                            if (intent != null) {
                                // Tapping the notification opens the main activity with the
                                // content intent above it on the back stack. Morning and evening
                                // use different request codes, so FLAG_UPDATE_CURRENT does not
                                // overwrite one with the other.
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
                                // Morning uses id 1 and evening id 2, so each replaces only its
                                // own earlier notification.
                                val notificationId = if (args.isMorning) 1 else 2
                                val notification = builder.build()
                                // The time is stored, and the event logged, only when
                                // postNotificationSafely reports success, so a failed post does
                                // not count toward the once-a-day limit.
                                if (SystemUtils.postNotificationSafely(notification, notificationId) {
                                        manager.notify(notificationId, builder.build())
                                    }
                                ) {
                                    val editor = noPersist.edit()
                                    editor.putLong(
                                        if (args.isMorning) "last_notif_morning" else "last_notif_evening",
                                        System.currentTimeMillis()
                                    )
                                    editor.apply()
                                    Log.debug(TAG, "makeAndSendPeriodicNotification: sent $timeOfDay")
                                    val shownBundle = Bundle(2)
                                    shownBundle.putString("method", if (args.isMorning) " morning" else "evening")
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
        val helper = MoreObjects.toStringHelper("WeatherUpdaterService")
        helper.add("args", arguments)
        helper.add("syncTimestamp", TimeFormat.formatDateTime(syncTimestamp, null))
        helper.add("finished", finished)
        helper.add("actuallyDownloaded", actuallyDownloaded)
        helper.add("errCode", errCode)
        helper.add("autoLocation", autoLocation)
        helper.add("syncFreqLimitMinutes", syncFreqLimitMinutes)
        helper.add("appInBackground", appInBackground)
        // lpr is the label for the premium state.
        helper.add("lpr", premium)
        val active = activeLocationFuture
        helper.add(
            "activeLocationFuture",
            if (active == null) "null" else active.toString()
        )
        val passive = passiveLocationFuture
        helper.add(
            "passiveLocationFuture",
            if (passive == null) "null" else passive.toString()
        )
        helper.add(
            "isConnectedToNetFuture",
            if (::isConnectedToNetFuture.isInitialized) {
                isConnectedToNetFuture.toString()
            } else {
                "null"
            }
        )
        return helper.toString()
    }

    companion object {
        private const val TAG = "WeatherUpdaterService"

        /**
         * Error of the last finished run in this process, written at the end of runWork.
         */
        @JvmField
        var lastErrorCode: SyncError? = null

        /**
         * In metres; beyond this distance, saved or received weather counts as belonging to
         * another place.
         */
        @JvmField
        val maxDistanceMeters: Int = 70000

        /** [SystemClock.elapsedRealtime] of the last time weather was set. */
        @JvmField
        var lastWeatherSetRealtime: Long = -64L

        @JvmStatic
        fun preloadStorage() {
            // Called in handleSync on the IO dispatcher while the location is still being looked
            // up.
            WeatherStorage.preload()
        }

        /**
         * Drops the weather the screens keep for their next instances (the main activity's
         * snapshot, the current and week lists): after a colour or phrase change they show weather
         * built anew by the next sync instead of the kept one.
         */
        @JvmStatic
        fun resetWeatherCache() {
            CacheRegistry.mainCache.clear()
            CacheRegistry.auxCache.clear()
        }
    }
}
