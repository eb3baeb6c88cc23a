/*
 * Fetches weather for one location from a main provider and, if given, a second provider in
 * parallel, then merges what arrives. It decides whether the result falls short of the query and
 * fills gaps from a further provider. Remaining gaps are patched from the cached bundle, the
 * result is serialized to the service's serial file, and a WusResult is returned. Nearly all state
 * is local to invoke; the service's updated flag, cached bundle, serial file and preferences are
 * the shared state it reads and changes.
 */
package pl.bralavia.funnyweather.update

import android.os.Bundle
import app.weather.bundle.FillingDecision
import app.weather.bundle.FillingReason
import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.bundle.MutableWeatherRawBundle
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherDataUtils.addEntry
import app.weather.bundle.WeatherDataUtils.fillMissing
import reporting.ErrorReporter as EventLog
import logging.LogLevel as EventType
import app.weather.forecast.FillingQuery
import app.weather.forecast.MutableQuery
import app.weather.forecast.ProviderInfo
import app.weather.forecast.WeatherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.isInBackground
import app.log.Logger2
import app.util2.PerfTrace
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.SyncSettings
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherproviders.WeatherException
import pl.bralavia.funnyweather.update.WeatherUpdaterServiceLogic.WusDownloadException
import app.lson.LsonUtils.serialize
import weather.codec.WeatherRawUtils.countSummary as coverageOf
import java.io.IOException
import java.util.EnumSet

/**
 * A suspending function object over a CoroutineScope, so each instance runs one sync per call of
 * invoke. When the optional provider is set, it is queried next to initialRequest's provider.
 * forceFill lets filling happen during background syncs too.
 */
class WeatherDownloadCoroutine(
    private val callback: PerfTrace,
    private val service: WeatherUpdaterServiceLogic,
    private val location: LLocation,
    private val initialRequest: ProviderInfo,
    private val provider: WeatherProvider?,
    private val query: FillingQuery,
    private val forceFill: Boolean,
) : suspend (CoroutineScope) -> WusResult {

    override suspend operator fun invoke(scope: CoroutineScope): WusResult {
        val lastProvider = initialRequest.providerToUse
        // Collects every provider queried in this run, so that when nothing at all was downloaded,
        // nextProvider picks a provider outside this set.
        val addedProviders: EnumSet<WeatherProvider> = EnumSet.noneOf(WeatherProvider::class.java)
        addedProviders.add(lastProvider)
        AnalyticsHelper.updateFirebaseKeys(Analytics.logger, service.app)
        // A second provider, if given, is queried alongside the main one
        val setLocationFuture = if (provider != null) {
            addedProviders.add(provider)
            // Runs on Dispatchers.Default while the main download proceeds on the calling context.
            // It is awaited only after the main download has either finished or failed.
            scope.async(Dispatchers.Default) {
                service.downloadFromProvider(provider, lastProvider, location, query)
            }
        } else null

        var current: MutableWeatherRawBundle? = null
        // Set in every path of the try below: null on success, or the failure's SyncError, so a
        // later null bundle can be reported with its cause.
        var error: SyncError?
        try {
            current = MutableWeatherRawBundle(service.downloadNewWeather(initialRequest, location, query, "sync"))
            service.updated = true
            callback.recordSection("download")
            error = null
        } catch (e: Exception) {
            // Only WeatherException and WusDownloadException are handled; any other exception
            // leaves invoke at once.
            when (e) {
                is WeatherException -> {
                    service.logWeatherParseError(e, "sync")
                    error = SyncError.PROVIDER_FAILURE
                    service.scheduleRetry()
                }
                is WusDownloadException -> {
                    // A timeout is recognized only by an exact match on the cause's message text.
                    // Other download errors retry immediately, except NETWORK_UNAVAILABLE, which
                    // schedules no retry at all.
                    if (e.cause!!.message == "Connection timeout!") {
                        // Wait a while before scheduling the retry
                        delay(8192L)
                        service.scheduleRetry()
                    } else if (e.errorInfo != SyncError.NETWORK_UNAVAILABLE) {
                        service.scheduleRetry()
                    }
                    service.logDownloadFailure(e, "sync")
                    error = e.errorInfo
                }
                else -> throw e
            }
        }

        val secondData = setLocationFuture?.await()

        // With no data from either provider and a failure other than a provider failure, a
        // background sync while the app is itself in the background ends as WusIgnored. In that
        // case no cache is read or written.
        if (current == null && secondData == null && error != SyncError.PROVIDER_FAILURE &&
            service.background
        ) {
            if (service.app.isInBackground) {
                return WusIgnored
            }
        }
        // For example, an offline foreground sync sends the last cached bundle as a partial
        // success carrying NETWORK_UNAVAILABLE, or a plain failure if no cache exists.
        if (current == null && secondData == null && error == SyncError.NETWORK_UNAVAILABLE) {
            val cachedWdb = service.cachedBundle
            EventLog.log(
                EventType.NO_NETWORK, "WeatherUpdaterService",
                "downloadAndSendWeather: not connected, sending ${if (cachedWdb != null) "old" else "null"} data + error msg"
            )
            return if (cachedWdb != null) WusPartialSuccess(cachedWdb, error) else WusFailure(error)
        }

        // Serialized data from the last run, read at most once
        var serial: MutableWeatherRawBundle? = null
        // Becomes true once cachedBundle has returned null, so the later gap-patching steps don't
        // ask for it again.
        var serialMissing = false
        if (current != null) {
            val coverage = coverageOf(current)
            // The cache is merged in wholesale only when the main download had neither days nor
            // hours.
            if (!coverage.hasDays() && !coverage.hasHours()) {
                serial = service.cachedBundle
                if (serial != null) {
                    Logger2.debug("WeatherUpdaterService", "downloadAndSendWeather: supplying forecast from serial")
                    current.mergeFrom(serial)
                } else {
                    serialMissing = true
                }
            }
        }

        if (secondData != null) {
            if (current != null) {
                // Merge order is main provider, then cache if used, then the second provider.
                current.mergeFrom(secondData)
                // secondData is non-null only when a second provider was given.
                Analytics.logger.logDataCombination(lastProvider, provider!!, true)
            } else {
                // When the main download failed, the second provider's data becomes the base, and
                // it counts as an update just like the main download.
                current = MutableWeatherRawBundle(secondData)
            }
            service.updated = true
        }

        val filling: FillingDecision?
        if (!forceFill && service.background) {
            filling = null
        } else if (current == null) {
            // With no data at all, the whole original query is requested as critical from a
            // provider not yet called.
            filling = FillingDecision(
                true,
                query,
                setOf(FillingReason("null weather bundle", null, null, false)),
                true,
                lastProvider.nextProvider(addedProviders)
            )
        } else {
            // Work out what the data lacks compared to the query
            val missing = MutableQuery(0, 0, false)
            val reasons = HashSet<FillingReason>()
            val ignoredFields = SyncSettings.WEATHER_FILLING_IGNORED_FIELDS.get() ?: emptySet()
            var critical: Boolean
            // A null current entry is critical. Otherwise, a true hasProvidersIn marks current as
            // missing and critical, while isSimilarTo alone marks it missing without making the
            // decision critical.
            if (query.wantsCurrent()) {
                val currentRaw = current.current
                if (currentRaw == null) {
                    reasons.addEntry("no current", TimeType.CURRENT)
                    missing.hasCurrent = true
                    critical = true
                } else if (!currentRaw.hasProvidersIn(reasons)) {
                    if (currentRaw.isSimilarTo(reasons, ignoredFields)) {
                        missing.hasCurrent = true
                    }
                    critical = false
                } else {
                    missing.hasCurrent = true
                    critical = true
                }
            } else {
                critical = false
            }
            val hours = query.hoursCount()
            val days = query.daysCount()
            if (query.wantsForecast()) {
                // For example, a query for 7 days with 5 present adds "insufficient days" with
                // info "5/7" and requests 7 days. Requests are clamped to 0..8, so asking for 10
                // days requests 8.
                if (current.daily.size < days) {
                    reasons.addEntry("insufficient days", TimeType.DAILY, "${current.daily.size}/$days")
                    missing.days = days.coerceIn(0, 8)
                    critical = true
                }
                // Per-entry checks run only when the count already suffices. The first entry
                // passing hasProvidersIn requests the full range as critical and stops the loop,
                // while isSimilarTo entries request it without setting critical.
                if (missing.days == 0) {
                    for (raw in current.daily) {
                        if (raw.hasProvidersIn(reasons)) {
                            missing.days = days.coerceIn(0, 8)
                            critical = true
                            break
                        }
                        if (raw.isSimilarTo(reasons, ignoredFields)) {
                            missing.days = days.coerceIn(0, 8)
                        }
                    }
                }
                // Same scheme as days, clamped to 0..128. For example, 24 hours wanted with 12
                // present gives info "12/24" and requests 24.
                if (current.hourly.size < hours) {
                    reasons.addEntry("insufficient hours", TimeType.HOURLY, "${current.hourly.size}/$hours")
                    missing.hours = hours.coerceIn(0, 128)
                    critical = true
                }
                if (missing.hours == 0) {
                    for (raw in current.hourly) {
                        if (raw.hasProvidersIn(reasons)) {
                            missing.hours = hours.coerceIn(0, 128)
                            critical = true
                            break
                        }
                        if (raw.isSimilarTo(reasons, ignoredFields)) {
                            missing.hours = hours.coerceIn(0, 128)
                        }
                    }
                }
            }
            // Here the next provider is chosen from the bundle's alerts set, not from
            // addedProviders as in the null-bundle case.
            val next = lastProvider.nextProvider(current.alerts)
            // No decision is made when nothing is missing. Otherwise critical and
            // critical||forceFill are passed separately, so forceFill can request a fill that is
            // not marked critical.
            filling = if (!missing.hasCurrent && !missing.hasAny()) {
                null
            } else {
                FillingDecision(
                    critical || forceFill,
                    FillingQuery(missing.hours, missing.days, missing.hasCurrent),
                    reasons,
                    critical,
                    next
                )
            }
        }

        if (filling != null) {
            // Logs one analytics event per reason, whether or not a fill follows. item_id is
            // cause@timeType, with %info appended only when info is present.
            for (reason in filling.reasons) {
                val params = Bundle(2)
                params.putString("method", lastProvider.key)
                val detailSuffix = reason.info?.let { "%$it" } ?: ""
                params.putString("item_id", "${reason.cause}@${reason.timeType}$detailSuffix")
                Analytics.logger.logEvent(params, "weather_data_insufficiency")
            }
        }

        if (filling != null && filling.shouldBeFilled) {
            val next = filling.suggestedProvider
            if (next != null) {
                val fillCritical = filling.isPositivelyNeeded
                val fillRequest = ProviderInfo(next, true)
                EventLog.log(
                    EventType.WEATHER_FILLING, "WeatherUpdaterService",
                    "downloadAndSendWeather: contacting another provider, previous=$lastProvider, next=$next, " +
                        "origQuery=$query, filling=$filling"
                )
                var filled: ImmutableWeatherRawBundle? = null
                // A failed fill is logged and swallowed, and processing goes on with whatever data
                // was already gathered.
                try {
                    val downloaded = service.downloadNewWeather(fillRequest, location, filling.query, "fill")
                    service.updated = true
                    callback.recordSection("filling")
                    filled = downloaded
                } catch (e: Exception) {
                    if (e is WeatherException) {
                        val entry = EventLog.log(
                            EventType.WEATHER_EXCEPTION, "WeatherUpdaterService",
                            "downloadAndSendWeather (filling): ", e
                        )
                        if (e.reportable) {
                            // Waits for the log entry before the exception report is sent.
                            entry.join()
                            Logger2.reportException(true, e)
                        }
                    } else if (e is WusDownloadException) {
                        service.logDownloadFailure(e, "fill")
                    } else {
                        Logger2.reportException(true, e)
                    }
                }
                if (filled != null) {
                    if (current != null) {
                        current.mergeFrom(filled)
                    } else {
                        // If every earlier download failed, the fill data becomes the whole
                        // result.
                        current = MutableWeatherRawBundle(filled)
                    }
                    Analytics.logger.logDataCombination(lastProvider, next, fillCritical)
                }
            } else {
                // No provider was left to ask, so the shortfall is only logged.
                val inData = if (current == null) "" else "providers in data: ${current.alerts};"
                EventLog.log(
                    EventType.FAIL, "WeatherUpdaterService",
                    "downloadAndSendWeather: Unable to fill; providers exhausted. Called: $addedProviders; " +
                        "$inData filling: $filling"
                )
            }
        }

        if (current != null) {
            // Three patches from the cache follow: current when the query wants it, days when
            // fewer than 8 exist, and hours when fewer than the feature-flag count exist. The
            // cached bundle is read lazily, at most once across all three, and its alerts are
            // added each time it is used.
            if (current.current == null && query.current) {
                if (serial == null && !serialMissing) {
                    serial = service.cachedBundle
                }
                if (serial != null) {
                    Logger2.debug("WeatherUpdaterService", "downloadAndSendWeather: supplying current from serial")
                    current.alerts.addAll(serial.alerts)
                    // Replaces the current entry with the cached one, which may itself be null.
                    current.current = serial.current
                } else {
                    serialMissing = true
                }
            }
            if (current.daily.size < 8) {
                if (serial == null && !serialMissing) {
                    serial = service.cachedBundle
                }
                if (serial != null) {
                    Logger2.debug("WeatherUpdaterService", "downloadAndSendWeather: supplying days from serial")
                    current.alerts.addAll(serial.alerts)
                    fillMissing(current.daily, serial.daily, TimeType.DAILY)
                } else {
                    serialMissing = true
                }
            }
            val hourliesCount = FeatureFlags.HOURLIES_COUNT.value()
            // A non-positive flag value turns off hour patching.
            if (hourliesCount > 0 && current.hourly.size < hourliesCount) {
                if (serial == null && !serialMissing) {
                    serial = service.cachedBundle
                }
                if (serial != null) {
                    Logger2.debug("WeatherUpdaterService", "downloadAndSendWeather: supplying hours from serial")
                    current.alerts.addAll(serial.alerts)
                    fillMissing(current.hourly, serial.hourly, TimeType.HOURLY)
                }
            }
        }

        if (current != null) {
            // The write happens under LocaleHelper.lock. An IOException is only logged, and the
            // result is still returned. The serialized bundle includes any parts patched from the
            // cache.
            synchronized(LocaleHelper.lock) {
                try {
                    service.serialFile.writeText(serialize(current))
                } catch (e: IOException) {
                    EventLog.log(
                        EventType.FILE_IO_EXCEPTION, "WeatherUpdaterService", "downloadNewWeather: write file", e
                    )
                }
            }
        }

        if (service.updated) {
            // service.updated is set by each successful download in this run (main, second or
            // fill), so loc_changed is cleared once any fresh data arrived.
            service.prefs.edit().putBoolean("loc_changed", false).apply()
        }

        // current can be null here only if the main download failed, so error then holds that
        // failure.
        return if (current != null) {
            WusSuccess(current)
        } else {
            WusFailure(error ?: SyncError.FATAL_EXCEPTION)
        }
    }
}
