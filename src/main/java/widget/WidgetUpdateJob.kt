package widget

import android.content.Context
import androidx.work.ListenableWorker
import app.log.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ErrorKind
import org.json.JSONException
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.lson.VersionException
import pl.bralavia.funnyweather.support.WeatherSyncScheduler
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import reporting.ErrorReporter as ErrorLog
import widgets.WidgetWeatherStore
import java.io.FileNotFoundException
import java.io.IOException

/** The widget work: refreshes the widgets for [source], the sync source that asked for it. */
class WidgetUpdateJob(private val context: Context, private val source: LocationInfo) {

    /**
     * The cached widget weather is shown first,
     * so the widgets have something before any sync finishes; then a sync of the current location
     * is requested, and the weather updater decides from its own timing whether to download.
     */
    suspend fun update(): ListenableWorker.Result {
        Logger2.debug("WidgetUpdater", "updateWidgets: $source")
        when (source) {
            LocationInfo.WIDGET_UPDATE, LocationInfo.WIDGET_SETTING_CHANGED -> {
                var hasDataBeenFound = false
                try {
                    val data = withContext(Dispatchers.IO) { WidgetWeatherStore.load(context) }
                    WidgetRefresher.updateAll(context, data)
                    hasDataBeenFound = true
                } catch (e: FileNotFoundException) {
                } catch (e: JSONException) {
                    // A version mismatch is not reported; the broken file was deleted and the
                    // next full update rewrites it.
                    if (e !is VersionException) {
                        ErrorLog.report(ErrorKind.BROKEN_DATA, "WidgetUpdater", "updateWidget: $source", e)
                    }
                } catch (e: IOException) {
                    ErrorLog.report(ErrorKind.FILE_IO_EXCEPTION, "WidgetUpdater", "updateWidget: $source", e)
                }
                Logger2.debug(
                    "WidgetUpdater",
                    "updateWidgets: requesting WUS sync: " + (if (hasDataBeenFound) "time" else "no data")
                )
                WeatherSyncScheduler.requestOneTimeSync(
                    context, Arguments(SyncType.SYNC, source, Location2.CURRENT_LOCATION)
                )
            }
            else -> ErrorLog.report(ErrorKind.BUG, "WidgetUpdater", "updateWidget: unknown src: $source")
        }
        // The same result is returned on every path, including load failures.
        return ListenableWorker.Result.success()
    }
}
