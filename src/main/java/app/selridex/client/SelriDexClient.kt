/*
 * Resolves a location's time zone by HTTP lookup, caching one CompletableFuture per rounded
 * coordinate in a shared LRU map. The first caller for a coordinate installs the future and does
 * the download, parse and zone resolution, while concurrent callers for that coordinate block on
 * it. Each exception in the owner's lookup completes the future exceptionally before it is
 * rethrown. A waiter whose wait throws installs a new future and repeats the lookup itself.
 */
package app.selridex.client

import app.location.ImmutableGeoCoords
import app.log.Logger2
import app.util2.TextDownloader
import app.time.TimeZones
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.ApiServices
import pl.bralavia.funnyweather.BillingFlags
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.selridex.TimeZoneResolutionException
import pl.bralavia.funnyweather.utils.Downloader.DownloadException
import app.util4.UrlTemplate

internal object SelriDexClient {

    /**
     * Guards the cache, which is access-ordered, so even reads reorder it; the lock is held only
     * for map operations, never across a download or a wait.
     */
    private val lock = ReentrantLock()

    // keyed by rounded coords
    private val cache = object : LinkedHashMap<ImmutableGeoCoords, Future<ImmutableTimeZone>>((16 / 0.75f).toInt() + 1, 0.75f, true) {
        // Least recently used entries beyond 16 are dropped.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<ImmutableGeoCoords, Future<ImmutableTimeZone>>?): Boolean = size > 16
    }

    /**
     * Host is "vip" when the premium billing flag is set, otherwise "api".
     */
    private fun buildRequest(lat: String, lon: String): UrlTemplate {
        return UrlTemplate(
            "https://" + (if (BillingFlags.TZDB_PREMIUM_ENDPOINT.value) "vip" else "api") +
                ".selridex.com/v2.1/get-time-zone?key=",
            ApiServices.TIME_ZONE_DB.apiKey(),
            "&format=json&by=position&lat=$lat&lng=$lon",
        )
    }

    /**
     * Always throws; retryable is copied from a TimeZoneResolutionException cause, otherwise true,
     * so a parser exception yields a retryable error.
     */
    private fun throwResolutionError(location: LLocation, cause: Exception?): Nothing {
        throw TimeZoneResolutionException(
            "Resolution failed for location ${location.name} (${location.formatCoordinates(16)})",
            cause,
            retryable = (cause as? TimeZoneResolutionException)?.retryable ?: true
        )
    }

    fun getTimeZoneForLocation(location: LLocation): ImmutableTimeZone {
        if (!location.isValid()) throw IllegalArgumentException("Invalid location: $location")
        // The rounded coordinates are both the cache key and the request values.
        val coords = location.formatCoordinates(2)

        // Non-null only when this call owns the cached future and must complete it.
        var h: CompletableFuture<ImmutableTimeZone>? = null
        val future = lock.withLock {
            cache[coords] ?: run {
                val created = CompletableFuture<ImmutableTimeZone>()
                h = created
                created.also { cache[coords] = it }
            }
        }

        if (h == null) {
            try {
                // Blocks until the owner completes the future; any exception from the wait leads
                // to the retry below.
                val tz = future.get()
                if (Logger2.isDebugBuild)
                    Logger2.debug("SelriDexClient", "getTimeZoneForLocation: cached tz: '$tz', for location: $location")
                return tz
            } catch (e: Exception) {
                // the cached lookup failed; the zone is resolved again below
                e.message
            }
        }

        // Replacing the failed future makes this call the owner; the inner h shadows the outer
        // one.
        if (h == null) {
            h = lock.withLock {
                val h = CompletableFuture<ImmutableTimeZone>()
                h.also { cache[coords] = it }
            }
        }

        val response: String
        try {
            response = try {
                val url = buildRequest(coords.latitudeText!!, coords.longitudeText!!).toString()
                // A null body is a retryable error; a DownloadException becomes a non-retryable
                // one.
                TextDownloader(url).download() ?: throw TimeZoneResolutionException("Empty response", null, true)
            } catch (e: DownloadException) {
                throw TimeZoneResolutionException("Unable to contact server", e, false)
            }
        } catch (err: Exception) {
            // Completing the owned future before propagating keeps waiting callers from blocking
            // forever.
            h!!.completeExceptionally(ExecutionException(err))
            throw err
        }

        val tzr: TimeZoneResponse
        try {
            tzr = TimeZoneResponseParser.parse(response)
        } catch (err: Exception) {
            try {
                // The catch exists only to complete the future with the wrapped error before
                // rethrowing it.
                throwResolutionError(location, err)
            } catch (resolutionError: Exception) {
                h!!.completeExceptionally(ExecutionException(resolutionError))
                throw resolutionError
            }
        }

        val zoneName = tzr.zoneId

        try {
            val zone = if (zoneName != "!invalid!")
                TimeZones.forId(zoneName) else null
            var timezone = zone

            val deltaMillis = tzr.gmtOffsetMillis
            // Fall back to the reported offset when no zone was found or a plain GMT zone
            // disagrees with it.
            if (timezone == null ||
                (timezone.getID() == "GMT" && timezone.rawOffset != deltaMillis)
            ) {
                Logger2.warn("SelriDexClient", "getTimeZoneForLocation: unknown zone id: '$zoneName'")
                // For example, 19800000 ms gives "GMT+5:30". Minutes are zero-padded, and an
                // offset of 0 gives "GMT-0:00".
                val duration = deltaMillis.toDuration(DurationUnit.MILLISECONDS)
                timezone = TimeZones.forId(
                    "GMT" + when {
                        // A negative offset such as -12600000 ms gives "GMT-3:30".
                        duration.isPositive() -> '+'
                        else -> '-'
                    } + duration.absoluteValue.toComponents { days, hours, minutes, _, _ ->
                        "${days * 24 + hours}:${minutes.toString().padStart(2, '0')}"
                    }
                )
            }

            if (Logger2.isDebugBuild) {
                // only the string forms are built here; nothing is logged
                Objects.toString(zone)
                location.toString()
            } else {
                // Whole hours, truncated toward zero: 19800000 gives "UTC+5", -12600000 gives
                // "UTC-3", 0 gives "UTC".
                val offset = timezone.rawOffset / 3600000L;
                Logger2.info(
                    "SelriDexClient",
                    "getTimeZoneForLocation: fetched tz: '" + (
                        "UTC" + (if (offset == 0L) "" else (if (offset > 0L) "+" + offset else offset.toString()))
                    ) + "', for location: " + location.name + " (" + coords + ")"
                )
            }
            // Waiting callers receive the same zone once it is completed.
            h!!.complete(timezone)
            return timezone
        } catch (err: Exception) {
            try {
                // Failures resolving or logging the zone reach waiters the same way.
                throwResolutionError(location, err)
            } catch (resolutionError: Exception) {
                h!!.completeExceptionally(ExecutionException(resolutionError))
                throw resolutionError
            }
        }
    }
}
