/*
 * Collects location and settings helpers around one shared `instance`: it deletes legacy files,
 * turns a place name into coordinates through Android's Geocoder or the Nominatim search API,
 * turns coordinates into a place name and country code, reads unit preferences with locale-based
 * defaults, and picks a sync frequency to decide whether a sync is due. fetchLocWithNominatim
 * passes its result to resolveLocationNames, which tries resolveWithGeocoder first and
 * NominatimResolver second. findFreqByValue reads `instance` on entry, so `instance` must be
 * assigned before it, getAutoSyncFreq with a true flag, or an auto-sync shouldSync call runs. The
 * geocoder methods block the calling thread with runBlocking.
 */
package pl.bralavia.funnyweather

import android.content.Context
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import app.consent.PromptTracker
import logging.LogLevel
import app.futures.support.FutureUtils
import config.ConfigSource
import kotlinx.coroutines.runBlocking
import app.location.LLocationSerial
import app.log.Logger2
import app.util2.AppUtils
import app.util2.TextDownloader
import org.json.JSONArray
import org.json.JSONException
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException
import pl.bralavia.funnyweather.LLocationNamesResolver.ResolutionException
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.LApplication
import app.prefs.StringPreference
import reporting.ErrorReporter
import app.serial.SerialReader
import app.work.ScopeUtils
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.StringJoiner

object LocationHelper {

    @Volatile
    lateinit var instance: Marker2

    /**
     * File.delete returns false for a missing file instead of throwing, so running this again
     * after the files are gone changes nothing.
     */
    suspend fun removeLegacyFiles(context: Context) {
        val baseDir = context.filesDir

        // Delete the old weather files.
        File(baseDir, "weather.txt").delete()
        File(baseDir, "weather1.txt").delete()
        File(baseDir, "weather2.txt").delete()
        File(baseDir, "weather3.txt").delete()
        File(baseDir, "weather4.txt").delete()
        File(baseDir, "weather5.txt").delete()
        File(baseDir, "weather6.txt").delete()
        File(baseDir, "weather7.txt").delete()

        // The file is handed to the prompt cache before it is deleted, so the cache can read its
        // contents first.
        val procFile = File(baseDir, "procrastinator.bin")

        try {
            PromptTracker.cache.withProcrastinatorFile { procFile }

        } catch (e: IOException) {
            // An IOException is only reported, so deletion below still runs; any other exception
            // skips the delete and propagates.
            ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION, "MigrationUtil", "cleanupFromLserial: ", e)
        }
        procFile.delete()
    }

    /**
     * Forward-geocodes the trigger text with the platform Geocoder: a missing geocoder service
     * throws LException, an IOException is wrapped with flag false, an empty or null result
     * returns null, and otherwise only the first address is used, with the analytics event sent
     * just on that success path.
     */
    @Throws(LException::class)
    fun fetchLocWithGeocoder(locationSyncTrigger: String): LLocation? {
        val app = LApplication.instance
        val geocoder = Geocoder(app)
        if (Geocoder.isPresent()) {
            var coordinateResult: List<Address>? = null
            try {
                // runBlocking holds the calling thread until the lambda's suspend work finishes
                // and returns its address list.
                coordinateResult = runBlocking(block = GeocodeLocationLambda(geocoder, locationSyncTrigger))
            } catch (e: IOException) {
                throw LException(
                    Logger2.formatTag(
                        "CustomLocationFetcher",
                        "fetchLocWithAndroidGeocoder: IO exception: " + e.message
                    ), e, false
                )
            }
            if (!coordinateResult.isNullOrEmpty()) {
                val address = coordinateResult[0]
                val bundle = Bundle(1)
                bundle.putString("method", "geocoder")
                AnalyticsLogger.sendEvent(bundle, "async_cust_loc_fetch")

                return LLocation(
                    address.latitude, address.longitude,
                    System.currentTimeMillis(),
                    locationSyncTrigger
                )
            }
        } else {
            throw LException(Logger2.formatTag("CustomLocationFetcher", "fetchLocWithAndroidGeocoder: no geocoder"))
        }
        return null
    }

    /** Nominatim geocoder. */
    @Throws(UnsupportedEncodingException::class, JSONException::class, LException::class)
    fun fetchLocWithNominatim(locationName: String, urlPart: String): LLocation? {
        // Searches Nominatim with limit=1, so at most the first JSON element is read; an empty
        // array returns null. The analytics event is sent before the download, so it is counted
        // even when the request fails. The found coordinates are then passed to
        // resolveLocationNames with onlyCountry true to add a country code, and if that returns
        // null the unresolved location with locationName is kept.
        try {
            var loc: LLocation? = null
            val bundle = Bundle(1)
            bundle.putString("method", "nominatim")
            AnalyticsLogger.sendEvent(bundle, "async_cust_loc_fetch")

            // urlPart is URL-encoded as UTF-8, so spaces and non-ASCII characters in a place name
            // reach the query intact.
            val urlStr = "https://nominatim.openstreetmap.org/search?format=json" +
                    "&email=support@mail.example" +
                    "&limit=1&q=" + URLEncoder.encode(urlPart, StandardCharsets.UTF_8.name())
            val httpStr = downloadUrl(urlStr)

            // A payload that is not a JSON array throws JSONException here, which the catch below
            // wraps.
            val locArr = JSONArray(httpStr)
            if (locArr.length() != 0) {
                val loca = locArr.getJSONObject(0)
                if (loca != null) {
                    loc = LLocation(
                        loca.getDouble("lat"),
                        loca.getDouble("lon"),
                        System.currentTimeMillis(),
                        locationName
                    )
                    // The resolved location is used when name resolution succeeds.
                    loc = resolveLocationNames(loc, true) ?: loc
                }
            }
            return loc
        } catch (ex: Throwable) {
            // Only encoding, argument and JSON errors become an LException with flag true; an
            // LException from downloadUrl and any other Throwable are rethrown unchanged.
            if (ex is UnsupportedEncodingException || ex is IllegalArgumentException || ex is JSONException)
                throw LException(Logger2.formatTag("CustomLocationFetcher", "fetchLocWithNominatim: "), ex, true)
            else
                throw ex
        }
    }

    /**
     * Downloads the given url as text.
     *
     * @param url an url to download.
     * @return downloaded payload.
     * @throws LException if the download fails.
     */
    @Throws(LException::class)
    fun downloadUrl(url: String): String {
        val downloader = TextDownloader(url)
        try {
            downloader.tag = "CustomLocationFetcher"
            return downloader.download()
        } catch (e: IOException) {
            // responseCode is read after the failure, so the message carries whatever status the
            // downloader recorded before the IOException.
            throw LException(
                Logger2.formatTag("CustomLocationFetcher", "downloadUrl: Cannot download custom location:" + downloader.responseCode),
                e, false
            )
        }
    }

    /**
     * When the flag is false the stored preference is never read; otherwise passing true as lpr
     * makes findFreqByValue skip its own hasLpr check.
     */
    fun getAutoSyncFreq(app: BaseApplication, auto_sync_install: Boolean): SyncFrequency? {
        return if (!auto_sync_install) {
            SyncFrequency.DEFAULT
        } else {
            findFreqByValue(
                app.prefs.getString(StringPreference.AUTO_SYNC_FREQ.key, StringPreference.AUTO_SYNC_FREQ.defaultValue),
                auto_sync_install
            )
        }
    }

    /**
     * Linear search comparing each AppLanguage key with == (case-sensitive string equality); a
     * null argument or an unmatched key returns null.
     */
    fun findLocationByName(location: String?): AppLanguage? {
        var foundI: AppLanguage? = null
        if (location != null) {
            val entries = AppLanguage.entries
            for (item in entries){
                if (item.key==location){
                    foundI = item
                    break;
                }
            }
        }
        return foundI
    }


    /**
     * The id is an index into Location2.entries; an out-of-range id such as -1 is reported and
     * answered with CURRENT_LOCATION, so this never actually returns null.
     */
    fun getLocationById(id: Int): Location2? {
        return if (id >= 0 && id < Location2.entries.size) {
            Location2.entries[id]
        } else {
            Logger2.reportException(
                false,
                IllegalArgumentException("Invalid Location id: $id")
            )
            Location2.CURRENT_LOCATION
        }
    }

    /**
     * A missing preference and a stored code matching no entry both give the locale-based default,
     * so a stale code left by an older setting falls back instead of failing.
     */
    fun readPrecipUnit(prefs: SharedPreferences): PrecipitationUnit {
        val unit = prefs.getString("precip_intens_unit", null) ?: return defaultPrecipUnit()
        val units = PrecipitationUnit.entries
        for (item in units) {
            if (item.code == unit) {
                return item
            }
        }
        return defaultPrecipUnit()
    }

    /**
     * Unlike the other unit readers, the fallback here is the fixed PressureUnit.DEFAULT and does
     * not depend on locale.
     */
    fun readPressUnit(prefs: SharedPreferences): PressureUnit {
        val unit = prefs.getString("press_units", null)
            ?: return PressureUnit.DEFAULT
        val units = PressureUnit.entries
        for (item in units) {
            if (item.code == unit) {
                return item
            }
        }
        return PressureUnit.DEFAULT
    }

    fun readTempUnit(prefs: SharedPreferences): TemperatureUnit {
        // Same lookup as readPrecipUnit: null or unknown codes give the locale default.
        val unit = prefs.getString("temp_unit", null) ?: return defaultTempUnit()
        val units = TemperatureUnit.entries
        for (item in units) {
            if (item.code == unit) {
                return item
            }
        }
        return defaultTempUnit()
    }

    fun readWindUnit(prefs: SharedPreferences): AppSettings {
        // The wind unit lives in AppSettings entries matched by code, with MPH or KMH as the
        // locale fallback.
        val unit = prefs.getString("wind_units", null) ?: return defaultWindUnit()
        val units = AppSettings.entries
        for (item in units) {
            if (item.code == unit) {
                return item
            }
        }
        return defaultWindUnit()
    }

    /**
     * Returns DEFAULT for a null value, for lpr false, for a null lpr when instance.hasLpr() is
     * false, and for a non-numeric value (which is reported). Otherwise the value is read as
     * minutes and mapped onto FREQUENCIES by a binary search.
     */
    fun findFreqByValue(valueOrKey: String?, lpr: Boolean?): SyncFrequency? {
        // instance is read even on paths that never use it, so an unassigned instance throws here
        // for every call.
        val marker = instance
        var fr: SyncFrequency? = SyncFrequency.DEFAULT
        if (valueOrKey != null) {
            var ok = true
            if (lpr == null) {
                // A null lpr casts instance to LApplication; an instance of any other type throws
                // ClassCastException.
                ok = (marker as LApplication).hasLpr()
            } else {
                ok = lpr
            }
            if (ok) {
                var id: Int?
                try {
                    id = valueOrKey.toInt()
                } catch (e: NumberFormatException) {
                    Logger2.reportException(true, e)
                    id = null
                }

                // FREQUENCIES is sorted by descending minutes.
                if (id != null) {
                    var low = 0
                    var high = SyncFrequency.FREQUENCIES.size - 1
                    while (true) {
                        // ushr binds looser than +, so this is (low + high) ushr 1, which keeps
                        // mid non-negative.
                        val mid = low + high ushr 1
                        fr = SyncFrequency.FREQUENCIES[mid]
                        // An exact match stops at that entry; a value lying between two neighbours
                        // takes the one with more minutes. For a list with minutes 120, 60, 30: 45
                        // gives 60, 60 gives 60, 100 gives 120.
                        if (fr.minutes < id) {
                            high = mid - 1
                            if (high >= 0 && SyncFrequency.FREQUENCIES[high].minutes > id) {
                                fr = SyncFrequency.FREQUENCIES[high]
                                break
                            }
                        } else {
                            if (fr.minutes <= id) break
                            low = mid + 1
                            if (low < SyncFrequency.FREQUENCIES.size && SyncFrequency.FREQUENCIES[low].minutes < id) {
                                fr = SyncFrequency.FREQUENCIES[mid]
                                break
                            }
                        }

                        // Values beyond either end settle on the nearest end: with minutes 120,
                        // 60, 30, a value of 200 ends at index 0 (120) and 10 ends at the last
                        // index (30), where this check leaves fr unchanged.
                        if (low > high) {
                            if (mid != SyncFrequency.FREQUENCIES.size - 1 && mid - 1 >= 0) {
                                fr = SyncFrequency.FREQUENCIES[mid - 1]
                            }
                            break
                        }
                    }
                }

                if (fr == null) {
                    fr = SyncFrequency.DEFAULT
                }
            }
        }

        return fr
    }

    fun defaultPrecipUnit(): PrecipitationUnit {
        // Only a default locale equal to Locale.US gets the imperial unit; every other locale gets
        // the metric one.
        return if (LocaleHelper.localesEqual(Locale.US, Locale.getDefault())) PrecipitationUnit.INH else PrecipitationUnit.MMH
    }

    fun defaultTempUnit(): TemperatureUnit {
        return if (LocaleHelper.localesEqual(Locale.US, Locale.getDefault())) TemperatureUnit.FAHRENHEIT else TemperatureUnit.CELSIUS
    }

    fun defaultWindUnit(): AppSettings {
        return if (LocaleHelper.localesEqual(Locale.US, Locale.getDefault())) AppSettings.MPH else AppSettings.KMH
    }


    fun shouldSync(prefs: SharedPreferences, minApiMinutes: Int, now: Long, lastSync: Long, isAutoSync: Boolean): Boolean {
        return if (isAutoSync) {
            val freq = findFreqByValue(
                prefs.getString(StringPreference.AUTO_SYNC_FREQ.key, StringPreference.AUTO_SYNC_FREQ.defaultValue),
                null
            )
            // Auto syncs wait the shorter of the chosen frequency and minApiMinutes, converted to
            // milliseconds: frequency 60 with minApiMinutes 15 waits 15 × 60000 = 900000 ms since
            // lastSync.
            now - lastSync >= (if (freq!!.minutes > minApiMinutes) minApiMinutes else freq.minutes) * 60000L
        } else {
            // Manual syncs wait one minute less than the API minimum, but at least one:
            // minApiMinutes 10 gives 9 minutes, 1 or less gives 1. This branch also measures from
            // now.
            val minLmrMinutes = if (minApiMinutes - 1 < 1) 1 else minApiMinutes - 1
            // minLmrMinutes is already at least 1 here, so the inner comparison leaves it
            // unchanged; 9 minutes becomes 540000 ms.
            now - lastSync >= (if (1 >= minLmrMinutes) 1 else minLmrMinutes) * 60000L
        }
    }

    /**
     * Migration stuff.
     */
    suspend fun ensureMigration(lapp: LApplication) {
        // ConfigSource.LCORE is held in a nullable local, and a null value skips the trace
        // bookkeeping below.
        val stage: ConfigSource? = ConfigSource.LCORE

        if (stage == null){
            ScopeUtils.runInScope { removeLegacyFiles(lapp) }
        }else{
            // The !! throws NullPointerException if no trace state is registered for this stage.
            val state = AsyncInitManager.traces[stage]!!
            // A line number of -1 in StackTraceElement marks the line as unknown.
            val trace = StackTraceElement(
                "MigrationUtil",
                "ensureMigrationIfNecessary",
                "MigrationUtil",
                -1
            )

            val frames = state.stack
            // push adds at the head of the stack and pollFirst in the finally block removes that
            // head, so the frame is removed even when the cleanup throws.
            frames.push(trace)
            try {
                ScopeUtils.runInScope { removeLegacyFiles(lapp) }
            } finally {
                frames.pollFirst()
            }
        }
    }


    /**
     * Changes go only into the given editor; nothing is persisted until the caller applies or
     * commits it. When both coordinate keys are present, their location overwrites whatever is
     * stored under key.
     */
    fun migrateLocation(key: String?, customLocKey: String, latKey: String, lngKey: String, editor: SharedPreferences.Editor, prefs: SharedPreferences) {
        // Migrate a location stored in the legacy serial format.
        try {
            val serial = prefs.getString(key, null)
            if (serial != null) {

                // No reader of the legacy serial format is in this build: such a value counts as
                // malformed and is left unchanged.
                val reader: SerialReader = throw MalformedSerializedDataException("legacy serial format: $key")

                val lll = LLocationSerial()
                lll.readFrom(reader)

                editor.putString(key, FutureUtils.serializeNonNull(lll.toLLocation()))
            }
        } catch (e: MalformedSerializedDataException) {
            // Ignored: the stored value is left unchanged.
        }

        val latStr = prefs.getString(latKey, null)
        val lngStr = prefs.getString(lngKey, null)
        if (latStr != null && lngStr != null) {
            var lat: Double
            try {
                lat = latStr.toDouble()
            } catch (e: NumberFormatException) {
                // An unparsable latitude or longitude returns early, leaving both coordinate keys
                // and key untouched.
                return
            }

            var lng: Double
            try {
                lng = lngStr.toDouble()
            } catch (e: NumberFormatException) {
                return
            }

            // Timestamp 0 is used because the stored coordinates carry no time; the name is then
            // attached through the copying constructor.
            val proto = LLocation(lat, lng, 0L)

            // Migrate a location stored as separate coordinates.
            val name = prefs.getString(customLocKey, null) // May be null.
            editor.putString(key, FutureUtils.serializeNonNull(LLocation(proto, name)))
                .remove(latKey).remove(lngKey)
        }
    }


    /** Resolves coordinates to a place name and a country code with Android's geocoder. */
    @Throws(ResolutionException::class)
    fun resolveWithGeocoder(l: LLocation, onlyCountry: Boolean): LLocation {
        // Throws ResolutionException on every failure, which resolveLocationNames treats as the
        // signal to fall back to Nominatim.
        val app = LApplication.instance

        // Allows forcing the Nominatim fallback.
        if (app.prefs.getBoolean("nominatim", false))
            throw ResolutionException("Force nominatim!")

        if (!Geocoder.isPresent())
            throw ResolutionException(
                Logger2.formatTag(
                    "LLocationNamesResolver",
                    "resolveLocWithGeocoder: no geocoder"
                )
            )

        val gdc = Geocoder(app)
        val lst = try {
            // Up to 5 candidate addresses are requested; runBlocking waits for the lookup on the
            // calling thread.
            runBlocking { gdc.getFromLocation(l.latitude, l.longitude, 5) }
        } catch (e: IOException) {
            throw ResolutionException(
                Logger2.formatTag(
                    "LLocationNamesResolver",
                    "resolveLocWithGeocoder: "
                ), e
            )
        } catch (e: RuntimeException) {
            throw ResolutionException(
                Logger2.formatTag(
                    "LLocationNamesResolver",
                    "resolveLocWithGeocoder: runtime error"
                ), e
            )
        }

        if (lst == null || lst.isEmpty())
            throw ResolutionException(
                Logger2.formatTag(
                    "LLocationNamesResolver",
                    "resolveLocWithGeocoder: empty/null result"
                )
            )

        // The first country code found in the results.
        var gCountryCode: String? = null
        // The country code is taken from any result, not only from the address chosen below, so a
        // best address lacking a code can still be paired with one.
        for (a in lst) {
            if (a.getCountryCode() != null) {
                gCountryCode = a.getCountryCode()
                break
            }
        }

        if (onlyCountry) {
            return LLocation(l, country = gCountryCode)
        }


        val q = ArrayList<AddressPrecision>(lst.size)
        for (a in lst) {
            q.add(AddressPrecision(a))
        }
        // Sorting needs AddressPrecision to be Comparable; the address that sorts first is the one
        // named.
        q.sort()

        val address = q[0].address

        // The first address field that yields a name.
        var gCityName: String? = null
        // Assumes NominatimResolver.LEVELS has at least five entries; the first level whose field
        // is non-null supplies the name.
        for (i in 0 until 5) {
            gCityName = NominatimResolver.LEVELS[i].getAddressField(address)
            if (gCityName != null) {
                break
            }
        }

        if (gCityName == null) {
            throw ResolutionException(
                Logger2.formatTag(
                    "LLocationNamesResolver",
                    "resolveLocWithGeocoder: no useful address"
                )
            )
        }

        // The analytics event is sent only after a name was found, so failed attempts are not
        // counted here.
        val bundle = Bundle(1)
        bundle.putString("method", "geocoder")
        AnalyticsLogger.sendEvent(bundle, "llocation_name_resolve")

        return LLocation(
            l,
            gCityName,
            gCountryCode
        )
    }


    /**
     * Gets location names first from Android's geocoder, then from Nominatim service.
     *
     * Returns null if there is no network, the location is invalid or both attempts fail.
     */
    fun resolveLocationNames(llocation: LLocation, onlyCountry: Boolean): LLocation? {
        val app = LApplication.instance
        // Both early exits return null without trying either resolver, and the invalid case logs
        // the location's string form.
        if (!AppUtils.isConnectedToNetwork(app)) {
            ErrorReporter.report(LogLevel.NO_NETWORK, "LLocationNamesResolver", "resolveLocationNames: not connected.")
            return null
        } else if (!llocation.isValid()) {
            ErrorReporter.report(LogLevel.LLOCATION_NAMES_RSLVR_GENERAL_FAIL, "LLocationNamesResolver", "resolveLocationNames: invalid llocation: $llocation")
            return null
        }

        try {
            return resolveWithGeocoder(llocation, onlyCountry)
        } catch (e: ResolutionException) {
            // Recoverable errors go to Logger2 and the others to ErrorReporter; either way control
            // falls through to the Nominatim attempt.
            if (e.recoverable) Logger2.reportException(true, e)
             else {
                ErrorReporter.reportFailure(LogLevel.LLOCATION_NAMES_RSLVR_GEOCODER_FAIL, "LLocationNamesResolver", "resolveLocationNames: resolveLocWithGeocoder", e)
            }
        }

        try {
            val resolver = NominatimResolver()
            // The joiner frames any collected debug parts as ". dbg: {a; b}." and yields an empty
            // string when none are added.
            val debugInfo = StringJoiner("; ", ". dbg: {", "}.").setEmptyValue("")
            resolver.debugLog = debugInfo
            return NominatimResolver.resolveWithNominatim(resolver, llocation, onlyCountry, app)
        } catch (e: ResolutionException) {
            if (e.recoverable) Logger2.reportException(true, e)
            else {
                ErrorReporter.reportFailure(LogLevel.LLOCATION_NAMES_RSLVR_GENERAL_FAIL, "LLocationNamesResolver", "resolveLocationNames: resolveLocWithNominatim", e)
            }

            // When both resolvers fail, the caller gets null, and fetchLocWithNominatim then keeps
            // its unresolved location.
            return null
        }
    }


    // Upper bound of the given Beaufort force, in m/s.
    fun beaufortToMps(b: Int): Double {
        // Values grow with force, e.g. 5 gives 10.72896; forces above 11 and any negative force
        // reach else and get the same 32.18688 as force 11.
        return when (b) {
            0 -> 0.44704
            1 -> 1.34112
            2 -> 3.12928
            3 -> 5.36448
            4 -> 8.04672
            5 -> 10.72896
            6 -> 13.85824
            7 -> 16.98752
            8 -> 20.56384
            9 -> 24.14016
            10 -> 28.16352
            11 -> 32.18688
            else -> 32.18688
        }
    }

}
