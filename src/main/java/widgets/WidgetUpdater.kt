package widgets

import android.content.Context
import app.util3.AppWidgets
import com.google.firebase.analytics.FirebaseAnalytics

object WidgetUpdater {

    /** Sets the "widget_n" user property (as the widget added/removed paths do) from the widgets placed now. */
    @JvmStatic
    fun setWidgets(context: Context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("widget_n", AppWidgets.hasWidgets(context).toString())
    }
}
