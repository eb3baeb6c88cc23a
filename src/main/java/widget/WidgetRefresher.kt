package widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import app.log.Logger2
import pl.bralavia.funnyweather.support.LFWidgetWeather as WidgetData
import pl.bralavia.funnyweather.support.WidgetProvider

object WidgetRefresher {

    /**
     * @brief Odświeża wszystkie widgety aplikacji.
     *
     * Buduje `WidgetViewBuilder` dla każdej instancji widgetu i wywołuje
     * `updateAppWidget`. Exceptions wychwytywane i logowane per-widget,
     * aby jeden zepsuty widget nie zablokował pozostałych.
     *
     * @param context kontekst aplikacji;
     * @param data dane do wyrenderowania.
     */
    @JvmStatic
    fun updateAll(context: Context, data: WidgetData) {
        val mgr = AppWidgetManager.getInstance(context)
        val cls = ComponentName(context, WidgetProvider::class.java)
        // With no placed widgets, the loop does nothing.
        val ids = mgr.getAppWidgetIds(cls)
        for (id in ids) {
            val upd = WidgetViewBuilder(context)
            val ext = upd.widgetManager
            try {
                val am = ext
                val views = upd.buildWidgetViews(data)
                am.updateAppWidget(id, views)
                val msg = "update: updated widget #$id"
                Logger2.info("TheWidget", msg)
            } catch (ex: RuntimeException) {
                Logger2.reportException(true, ex)
            }
        }
    }
}
