package widgets

import android.content.Context
import app.futures.support.FutureUtils
import app.lson.LsonObject
import logging.LogLevel
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.support.LFWidgetWeather
import pl.bralavia.funnyweather.support.WidgetSerializer
import reporting.ErrorReporter
import java.io.File
import java.io.IOException

/**
 * The widget weather kept in the cache file `wdgt_srl.txt`. An instance holds the copy read from
 * the file, so partial new data can be merged into it.
 */
class WidgetWeatherStore private constructor(val stored: LFWidgetWeather) {

    /** The stored copy with [other] merged in: new current conditions, new dailies only when full. */
    fun mergeWith(other: LFWidgetWeather): LFWidgetWeather = stored.merge(other)

    companion object {
        private const val FILE_NAME = "wdgt_srl.txt"

        /** Reads and writes of the cache file are serialized through this lock. */
        private val fileLock = Any()

        private fun file(context: Context) = File(context.cacheDir, FILE_NAME)

        /**
         * Reads the stored widget weather. A missing file throws FileNotFoundException and an
         * unreadable one IOException, both keeping the file; a broken or old-version file is
         * deleted and its JSONException (VersionException for a version mismatch) rethrown.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun load(context: Context): LFWidgetWeather {
            val file = file(context)
            synchronized(fileLock) {
                val text = file.readText()
                try {
                    val lson = LsonObject(JSONObject(text))
                    val weather = WidgetSerializer.weatherDeserializer.deserialize(lson) as LFWidgetWeather
                    lson.checkVersion(weather)
                    return weather
                } catch (e: JSONException) {
                    file.delete()
                    throw e
                }
            }
        }

        /** The store holding the copy read by [load]; throws as [load] does. */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun getInstance(context: Context): WidgetWeatherStore = WidgetWeatherStore(load(context))

        /** Writes [weather] to the cache file; a write failure is reported, not thrown. */
        @JvmStatic
        fun send(context: Context, weather: LFWidgetWeather) {
            try {
                synchronized(fileLock) {
                    file(context).writeText(FutureUtils.serializeNonNull(weather))
                }
            } catch (e: IOException) {
                ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION, "WidgetUpdater", "serialize()", e)
            }
        }
    }
}
