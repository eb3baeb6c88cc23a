/*
 * Fetches a weather bundle for one location: it resolves a station code, downloads current
 * conditions, hourly and daily forecasts concurrently, and merges them into one bundle. Station
 * codes come first from the shared UserLocationCache, where a cached entry within a distance
 * threshold is reused. Otherwise they come from the geoposition search in fetchLocation, and the
 * result is saved back to that cache. Requests go through apiClient, which carries the API key
 * set. Raw response JSON gathered along the way is handed to cacheQueryJson whether or not the
 * fetch succeeds.
 */
package app.weather.forecast

import app.log.Logger2
import app.prefs.BooleanPreference
import app.util4.AppUtils2
import app.util4.UrlTemplate
import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.bundle.MutableWeatherRawBundle
import app.work.CoroutineLauncher
import app.work.ScopeUtils
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.ApiServices
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.utils.Downloader.DownloadException
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException

class AccuWeatherClient(
   app: BaseApplication,
   forLocation: Location2
) : AbstractWeatherProvider<FillingQuery>(app, forLocation, WeatherProvider.ACCU) {
    /**
     * Also returned as providerName and used as the tag for every log line here, the companion
     * extension included.
     */
    val logTag = "AccuClient"

    override val providerName: String? get() = logTag

    override suspend fun fetchWeatherData(
        location: LLocation,
        query: FillingQuery,
        currentTime: Long,
        caller: String
    ): ImmutableWeatherRawBundle = ScopeUtils.runInScope a@{
        val useStation = BooleanPreference.WSTATION_ENABLE.get(preferences)

        // Current conditions are downloaded only when the station preference is on; otherwise a
        // wanted current is derived from the hourly forecast, so hourly is fetched instead.
        // Example: a query wanting only current with the preference off gives needsCurrent false,
        // needsHourly true and useAsCurrent true.
        val needsCurrent = query.wantsCurrent() && useStation
        val needsHourly = query.wantsHourly() || !useStation && query.wantsCurrent()
        val needsFive = query.wantsDaily()

        // Throws when none of the three downloads is needed, for example for a query that wants
        // nothing.
        if (!needsCurrent && !needsFive && !needsHourly) {
            throw WeatherException("Empty query: $query, src: $caller", null, true)
        }

        // True exactly when current was asked for but will not be downloaded, so the first hourly
        // entry stands in for it further down.
        val useAsCurrent = query.wantsCurrent() && !needsCurrent

        val urlReferences = HashMap<String, String>(4)

        // Read from storage before the cache lock below is taken.
        UserLocationCache.readFromStore()
        var stations: StationData? = null

        // Reuse (and drop from the cache) the first cached station close enough to the location
        (UserLocationCache.lock as ReentrantLock).withLock {
            val cache = UserLocationCache.awaitCache()

            // Iterates a snapshot copied under the cache's read lock, so the remove inside the
            // loop does not disturb the iteration.
            val entries = cache.lock.read { LinkedHashMap(cache.entries) }

            for ((key, value) in entries) {
                // The threshold flag is multiplied by 1000, so with a value of 5 any key closer
                // than 5000 distance units matches. key!! relies on the cache holding no null
                // keys, which readMap enforces for loaded data.
                if (key!!.distanceTo(location) < 1000 * FeatureFlags.STATION_THRESHOLD_KILOMETERS.get()!!) {
                    cache.remove(key)
                    UserLocationCache.persist()
                    stations = value
                    break
                }
            }
        }

        // The geoposition search is made only on a cache miss, and the new station is saved for
        // later calls.
        if (stations == null) {
            try {
                stations = fetchLocation(location)
                UserLocationCache.saveUserLocation(location, stations!!)
            } catch (e: Throwable) {
                // Only download and JSON failures become a WeatherException; anything else,
                // cancellation included, is rethrown unchanged.
                if (e is DownloadException || e is JSONException) {
                    throw WeatherException("Unable to obtain location data for: $location", e, false)
                } else throw e
            }
        }

        // The finally block caches whatever raw JSON the fetchers collected, even
        // when one of them throws.
        val hourlyRefs = HashMap<String, String>(4)
        val fiveRefs = HashMap<String, String>(4)
        val currentRefs = HashMap<String, String>(4)
        return@a try {

            // All fetches start before the first await so they run concurrently, and each writes
            // into its own map. They download blocking, so they run on the IO
            // dispatcher.
            val tHourly =
                if (needsHourly) CoroutineLauncher.startAsync(this, Dispatchers.IO) { HourlyForecastFetcher(this@AccuWeatherClient, stations!!, location, caller, hourlyRefs, useAsCurrent).fetch }
                else null

            val tFive =
                if (needsFive) CoroutineLauncher.startAsync(this, Dispatchers.IO) { DailyForecastFetcher(this@AccuWeatherClient, stations!!, location, caller, fiveRefs).fetch }
                else null

            val tCurrent =
                if (needsCurrent) CoroutineLauncher.startAsync(this, Dispatchers.IO) { CurrentWeatherFetcher(this@AccuWeatherClient, stations!!, location, caller, currentRefs).fetch }
                else null

            // The downloads already run before these awaits, so this order does not serialize
            // them. An exception from an awaited download leaves the try, and the finally block
            // still runs.
            val currentRaw = tCurrent?.await()
            val hourlyList = tHourly?.await()
            val dailyList = tFive?.await()

            val w = createRequest(location)

            // Each raw result is wrapped in a MutableWeatherRaw so it can still be adjusted before
            // toImmutable.
            w.current = currentRaw?.let { MutableWeatherRaw(it) }
            val wstamp = System.currentTimeMillis()

            if (hourlyList != null) {
                w.hourly = hourlyList.mapTo(ArrayList(hourlyList.size)) { MutableWeatherRaw(it) }
                w.sunsetTime = wstamp
            }
            if (dailyList != null) {
                w.daily = dailyList.mapTo(ArrayList(dailyList.size)) { MutableWeatherRaw(it) }
                w.currentTime = wstamp
            }

            // Example: with the preference off, w.current is still null here and becomes a copy of
            // hourly[0] restamped to now. With no hourlies it stays null and only a warning is
            // logged.
            if(useAsCurrent) {
                val hourly = hourlyList
                if (hourly.isNullOrEmpty()) {
                    Logger2.warn(logTag, "queryHourly: no hourlies to use for current")
                } else {
                    w.current = MutableWeatherRaw(hourly[0]).apply {
                        timestamp = System.currentTimeMillis()
                    }
                }
            }

            // A non-empty hourly list is used to compute a current value. That value fills
            // w.current when none exists; otherwise only its precipitation probability is merged
            // in.
            if(hourlyList.isNullOrEmpty().not()) {
                val computer = WeatherDataComputer(hourlyList!!, settings, preferences)
                computer.computeCurrent().also {
                    if(it == null) {
                        Logger2.warn(logTag, "downloadWeatherData: unable to enhance current with hourly forecast; $computer")
                    } else {

                        val wc = w.current
                        if (wc == null) {
                            w.current = it
                        } else {
                            // NaN means unknown, so a known value wins over NaN and two known
                            // values take the larger: 0.2 and 0.6 give 0.6, and NaN and 0.3 give
                            // 0.3.
                            wc.precipProbability =
                                if(it.precipProbability.isNaN()) wc.precipProbability
                                else if(wc.precipProbability.isNaN()) it.precipProbability
                                else max(it.precipProbability, wc.precipProbability)
                        }

                    }
                }
            }

            w.toImmutable()
        } finally {
            // Each fetch wrote its own map. Merging them in this order means a key present in
            // several maps keeps the value from currentRefs.
            urlReferences.putAll(hourlyRefs)
            urlReferences.putAll(fiveRefs)
            urlReferences.putAll(currentRefs)
            cacheQueryJson(urlReferences, currentTime)
        }
    }


    /**
     * Resolves the station for a location by geoposition search, with coordinates formatted to
     * four fractional digits, e.g. "&q=52.2297,21.0122". The response must carry Key and
     * TimeZone.Name, otherwise getString throws a JSONException, which fetchWeatherData wraps in a
     * WeatherException. The station is stamped with the current time.
     */
    @Throws(JSONException::class)
    fun fetchLocation(location: LLocation): StationData {
        val initialApiKey = apiClient.apiKeyHolder.apiKey()

        var place = "&q=${AppUtils2.formatFixed(4, location.latitude)},${AppUtils2.formatFixed(4, location.longitude)}"

        val responseBody = apiClient.fetchWithKeyRetry(
            UrlTemplate("https://dataservice.accuweather.com/locations/v1/cities/geoposition/search?apikey=", initialApiKey, place)
        )

        JSONObject(responseBody).let { json ->
            return StationData(
                code = json.getString( "Key"),
                timestamp = System.currentTimeMillis(),
                timeZone = json.getJSONObject("TimeZone").getString("Name")
            )
        }
    }


    companion object {
        /**
         * An extension on the client inside the companion, so it reads the receiver's apiClient,
         * settings and logTag. It logs one analytics API call per completed download and parses
         * with index 0. The raw JSON is stored under "current" only after parsing returns, so a
         * throwing download or parse leaves urlReferences unchanged, and a null parse gives null.
         */
        fun AccuWeatherClient.downloadCurrentConditions(station: StationData, location: LLocation, caller: String, urlReferences: HashMap<String, String>): ImmutableWeatherRaw? {
            Logger2.info(logTag, "downloadWeatherData: querying current conds")

            val urlTemplate = "https://dataservice.accuweather.com/currentconditions/v1/${station.code}?apikey="

            val initialApiKey = apiClient.apiKeyHolder.apiKey()

            val rawJson = apiClient.fetchWithKeyRetry(
                UrlTemplate(urlTemplate, initialApiKey, "&details=true")
            )

            AnalyticsLogger.instance.logWeatherApiCall(caller, settings)

            val response = parseTraced("current conds", ForecastParseTask(rawJson, station, location, 0)) as MutableWeatherRaw?

            urlReferences["current"] = rawJson
            return@downloadCurrentConditions response?.let { ImmutableWeatherRaw(it) }
        }
    }

    /**
     * Holds two API keys, with the starting index taken from a feature flag;
     * DownloadReferenceAdapter receives this client.
     */
    val apiClient = ApiKeyRetryClient(
        ApiKeyHolder(
            arrayOf( ApiServices.ACCU_API_KEY_0, ApiServices.ACCU_API_KEY_1 ),
            FeatureFlags.ACCU_CURRENT_API_KEY_INDEX.get()
        ),
        DownloadReferenceAdapter(this),
    )

    // The daily forecast comes from the 5-day endpoint (DailyForecastFetcher).
    override val maxDays: Int
        get() = 5

    /**
     * Read under the holder's own lock, so the index is read in step with any other code holding
     * that lock.
     */
    override val keyIndex: Int
        get() {
            val holder = apiClient.apiKeyHolder
            return holder.lock.withLock { holder.index }
        }
}
