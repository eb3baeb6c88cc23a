package storage

import app.lson.LsonObject
import app.lson.LsonUtils
import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.bundle.MutableWeatherRawBundle
import logging.LogLevel
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.WeatherFiles
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import reporting.ErrorReporter
import java.io.File
import java.io.IOException

/**
 * Reads and writes a location's saved weather file (files/weather*.json): the merged raw bundle
 * in the LSON envelope, written under [WeatherFiles.lock].
 */
object WeatherStorage {
    private const val TAG = "WeatherStorage"

    /**
     * The saved weather, or null when there is none, it was written by another bundle version or
     * it can't be read (the last two are logged).
     */
    @JvmStatic
    fun readWeather(file: File): MutableWeatherRawBundle? {
        val text = try {
            synchronized(WeatherFiles.lock) {
                if (!file.exists()) return null
                file.readText()
            }
        } catch (e: IOException) {
            ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION, TAG, "readWeather: ${file.name}", e)
            return null
        }
        return try {
            val json = JSONObject(text)
            val version = json.optLong("version", -1L)
            if (version != BUNDLE_VERSION) {
                ErrorReporter.report(LogLevel.BROKEN_DATA, TAG, "readWeather: ${file.name} has version $version")
                null
            } else {
                MutableWeatherRawBundle(LsonObject(json))
            }
        } catch (e: JSONException) {
            ErrorReporter.report(LogLevel.BROKEN_DATA, TAG, "readWeather: ${file.name}", e)
            null
        }
    }

    /** Writes [weather] to [file] and returns it in the form [readWeather] gives. */
    @JvmStatic
    fun save(file: File, weather: ImmutableWeatherRawBundle): MutableWeatherRawBundle {
        val bundle = MutableWeatherRawBundle(weather)
        val text = LsonUtils.serialize(bundle)
        synchronized(WeatherFiles.lock) {
            file.writeText(text)
        }
        return bundle
    }

    /**
     * Loads the classes that reading saved weather needs, so a sync can do it on an IO thread while
     * it waits for the location instead of on the first read.
     */
    @JvmStatic
    fun preload() {
        for (type in listOf(MutableWeatherRawBundle::class.java, MutableWeatherRaw::class.java, LsonObject::class.java)) {
            Class.forName(type.name, true, type.classLoader)
        }
    }

    /** MutableWeatherRawBundle's LSON version. */
    private const val BUNDLE_VERSION = 2L
}
