/*
 * Base class for weather providers, generic over the query type handed to fetchWeatherData, which
 * each subclass implements. It holds the application, the location slot, the provider settings and
 * the default shared preferences. Its helpers serve subclass fetch code. parseTraced runs a
 * WeatherParser inside a named trace and turns JSON errors into WeatherException. download fetches
 * a URL as text, tagged with the provider name. cacheQueryJson rewrites the per-query JSON files
 * under the app's files directory while holding WeatherFiles.lock.
 */
package app.weather.forecast

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.io.filter.PrefixFilenameFilter
import app.log.Logger2
import app.util2.AppUtils2
import app.util2.TextDownloader
import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.bundle.MutableWeatherRawBundle
import org.json.JSONException
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.WeatherFiles
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.weatherproviders.WeatherException

abstract class AbstractWeatherProvider<ValueT : FillingQuery>(
    @JvmField
    val app: BaseApplication,
    @JvmField
    val location: Location2,
    @JvmField
    val settings: WeatherProvider,
) {

    open val maxDays: Int get() = -1

    /** Index of the API key in use, for reports; -1 for providers without keys. */
    open val keyIndex: Int get() = -1

    /**
     * Subclasses without their own set fall back to ApiKeyRetryClient.INVALID_API_KEY_CODES.
     */
    open val supportedErrors: Set<Int>
        get() = ApiKeyRetryClient.INVALID_API_KEY_CODES

    /**
     * Read once, when the provider is constructed.
     */
    @JvmField
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)

    abstract val providerName: String?

    abstract suspend fun fetchWeatherData(
        location: LLocation,
        query: ValueT,
        now: Long,
        providerName: String
    ): ImmutableWeatherRawBundle

    @Suppress("UNCHECKED_CAST")
    fun <V> parseTraced(
        logDescription: String,
        suspendedParser: WeatherParser
    ): V {
        // The trace is named after providerName, or after settings.id when providerName is null.
        val trace = AppUtils2.startTrace(providerName ?: settings.id, "parseWeather")
        LApplication.instance.ensureInitialized()
        try {
            // Reading lazyResult.value forces the parse inside the try, so a JSONException raised
            // while computing it is still converted. The cast to V is unchecked, so a wrong V
            // fails only where the caller uses the result.
            return suspendedParser.parse().lazyResult.value as V
        } catch (e: JSONException) {
            // Other exception types pass through unchanged; the trace is still stopped in finally.
            throw WeatherException(null, e)
        } finally {
            trace.stop()
        }
    }

    fun createRequest(location: LLocation): MutableWeatherRawBundle {
        return MutableWeatherRawBundle(settings, location)
    }

    // Replaces the cached JSON file of every query key with the fresh response.
    fun cacheQueryJson(queryJsonMap: HashMap<String, String>, now: Long) {
        val sb = StringBuilder(0)
        val dir = app.filesDir

        // The lock is held across the delete and the write, so other holders of WeatherFiles.lock
        // never see a key between its removal and rewrite.
        synchronized(WeatherFiles.lock) {
            for ((key, value) in queryJsonMap) {
                sb.setLength(0)
                // For example, location ordinal 2 and key "daily" give the prefix
                // "weatherjs_2_<settings.id>_daily". The builder is cleared above so the prefixes
                // of earlier keys don't accumulate.
                sb.append("weatherjs_").append(location.ordinal).append('_').append(settings.id).append('_')
                sb.append(key)

                val prefix = sb.toString()
                // listFiles returns null when the directory can't be listed, so deletion is
                // skipped and the write below still runs. Results of delete are ignored.
                val files = dir.listFiles(PrefixFilenameFilter(prefix, 3))
                if (files != null) {
                    for (file in files) {
                        file.delete()
                    }
                }

                // Old files for this prefix are gone by now, so one fresh file per key remains. An
                // empty map writes nothing but still takes the lock.
                QueryJsonCache.write(now, prefix, dir, value)
            }
        }
    }

    fun download(url: String): String {
        val client = TextDownloader(url)
        val name = providerName
        if (name != null) {
            client.tag = name
        }

        // A disabled provider is only reported; the download still goes ahead.
        if (!settings.isEnabled()) {
            Logger2.reportException(false, IllegalStateException("Provider disabled: ${settings.id}"))
        }

        // Download failures propagate to the caller.
        return client.download()
    }

}
