/*
 * Reports whether any home-screen widget of the app's WidgetProvider is placed, by asking
 * AppWidgetManager for the ids bound to that provider.
 */
package app.util3

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import app.compat.ContextServices
import checks.Checks
import pl.bralavia.funnyweather.support.WidgetProvider

object AppWidgets {

    /**
     * A null id array and an empty one both count as no widgets.
     */
    @JvmStatic
    fun hasWidgets(context: Context): Boolean {
        // Checks.serviceNotFound must return an AppWidgetManager or not return at all, since the
        // value here is non-null.
        val appWidgetManager: AppWidgetManager =
            ContextServices.getSystemService(context, AppWidgetManager::class.java)
                ?: Checks.serviceNotFound(context, AppWidgetManager::class.java)

        // Only widgets of WidgetProvider count.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                WidgetProvider::class.java
            )
        )

        return appWidgetIds != null && appWidgetIds.isNotEmpty()
    }
}
