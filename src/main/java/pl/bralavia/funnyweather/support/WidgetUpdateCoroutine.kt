/*
 * Waits for the LLOG init, then gives each listed widget a themed sample layout through a partial
 * update, and finally asks WeatherSyncScheduler for a widget update with reason WIDGET_UPDATE.
 */
package pl.bralavia.funnyweather.support

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import config.ConfigSource
import app.log.Logger2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import widget.WidgetViewBuilder

class WidgetUpdateCoroutine(private val widgetIds: IntArray, private val context: Context) {

    suspend fun run() {
        val delay = 0L

        if (delay > 0) kotlinx.coroutines.delay(delay)

        AsyncInitManager.await(ConfigSource.LLOG)
        for (i in widgetIds) {
            // A new builder for each id, and a RuntimeException for one id is reported while the
            // loop goes on to the next.
            val updater = WidgetViewBuilder(context)
            try {
                val rv = RemoteViews(context.packageName, R.layout.widget_layout_sample)
                updater.applyThemeColors(rv)
                // A partial update merges these views into the widget's current ones instead of
                // replacing them.
                updater.widgetManager.partiallyUpdateAppWidget(i, rv)
                Logger2.info(
                    "TheWidget",
                    "update: dummy updated widget #$i"
                )
            } catch (e: RuntimeException) {
                Logger2.reportException(true, e)
            }
        }
        Logger2.info(
            "WidgetProvider",
            "onUpdate: updating widgets "
        )
        // Reached after the loop even when every id failed or the id array is empty.
        val wm = WeatherSyncScheduler
        val reason = LocationInfo.WIDGET_UPDATE
        wm.requestWidgetUpdate(context, reason)
    }

}
