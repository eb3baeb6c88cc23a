/*
 * Records a widget removal: it marks the widget_n user property false at once, then waits for
 * ConfigSource.LLOG initialisation before logging the "widget_removed" event.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigSource
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager

suspend fun widgetRemovalCoroutine(context: Context) {
    val delayMillis = 0L
    if (delayMillis > 0L) delay(delayMillis)
    FirebaseAnalytics.getInstance(context).setUserProperty("widget_n", "false")
    // This suspends the caller, so the event is only logged once the await returns, while the user
    // property above is set before the wait.
    AsyncInitManager.await(ConfigSource.LLOG)
    AnalyticsLogger.instance.logEvent(null, "widget_" + "removed")
}
