package app.analytics

import app.futures.CallbackFuture
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger

/** Logs [event] with [value] as its "value" parameter (as logDiscovery does for "discovery"). */
fun AnalyticsLogger.Companion.logEvent(value: String, event: String): CallbackFuture<*> =
    AnalyticsLogger.instance.logEvent(AnalyticsHelper.valueBundle(value), event)
