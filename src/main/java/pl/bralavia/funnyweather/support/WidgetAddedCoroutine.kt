/*
 * Marks that a widget was added: the widget_n user property is set in Firebase Analytics, then the
 * coroutine suspends until the LLOG init is awaited and logs the widget_added event. The delay is
 * zero, so no wait comes first.
 */
package pl.bralavia.funnyweather.support

import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigSource
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager

class WidgetAddedCoroutine(private val provider: WidgetProvider) {

    suspend fun run() {
        val delay = 0L

        if (delay > 0) kotlinx.coroutines.delay(delay)

        FirebaseAnalytics.getInstance(provider.appScope).setUserProperty("widget_n", "true")

        // The user property is set before this wait, and the event is logged only after it.
        AsyncInitManager.await(ConfigSource.LLOG)
        val analyticsLogger = AnalyticsLogger.instance
        val obj = "widget_"
        val eventSource = "added"
        analyticsLogger.logEvent(null, obj + eventSource)
        return
    }

}
