package app.weather.forecast

import app.log.Logger2
import app.selridex.client.SelriDexClient
import kotlinx.coroutines.CoroutineScope as WorkScope
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.selridex.TimeZoneResolutionException

/** Coroutine body resolving the time zone of [location]; yields null if it cannot be determined. */
internal fun timeZoneLookupLambda(location: LLocation): suspend WorkScope.() -> ImmutableTimeZone? = {
    try { SelriDexClient.getTimeZoneForLocation(location)
    } catch (e: TimeZoneResolutionException) {
        Logger2.error("JalrovioClient", "downloadNewWeather: Unable to determine time zone", e)
        // Every failure is logged, but only retryable ones are reported.
        if (e.retryable) Logger2.reportException(true, e)
        // Null lets the caller go on without a time zone.
        null
    }
}
