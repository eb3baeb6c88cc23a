/*
 * Handles widget lifecycle broadcasts by passing each one to the application's coroutine scope or
 * to the sync scheduler, so the callbacks return without waiting. Option changes, such as a
 * resize, request a widget update. Enabling, disabling and updating launch WidgetAddedCoroutine,
 * widgetRemovalCoroutine and WidgetUpdateCoroutine respectively.
 */
package pl.bralavia.funnyweather.support

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.LocationInfo

class WidgetProvider : AppWidgetProvider() {

    /**
     * Read once when the provider is constructed, so LApplication.instance must already be set by
     * then.
     */
    val appScope: LApplication = LApplication.instance

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        WeatherSyncScheduler.requestWidgetUpdate(context, LocationInfo.WIDGET_UPDATE)
    }

    override fun onDisabled(context: Context) {
        appScope.scope.launch(EmptyCoroutineContext) { widgetRemovalCoroutine(context) }
    }

    override fun onEnabled(context: Context) {
        appScope.scope.launch(EmptyCoroutineContext) { WidgetAddedCoroutine(this@WidgetProvider).run() }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The coroutine object is built before launching, so it carries the id array received by
        // this call.
        val job = WidgetUpdateCoroutine(appWidgetIds, context)
        appScope.scope.launch(CoroutineName("WidgetProvider.onUpdate")) { job.run() }
    }
}
