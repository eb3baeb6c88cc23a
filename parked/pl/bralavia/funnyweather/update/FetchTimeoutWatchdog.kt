/*
 * Waits up to 65536 ms for the fetch deferred and, if it has not finished by then, reports an
 * ANR-style exception built for the given thread. The report carries the time elapsed since
 * startTime, the service arguments and its background flag. Only the wait is cancelled by the
 * timeout; the fetch itself keeps running.
 */
package pl.bralavia.funnyweather.update

import android.os.SystemClock
import logging.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import reporting.ErrorReporter
import app.init.AppInitializer
import app.util4.AppUtils

private class FetchTimeoutWatchdog(
    private val thread: Thread?,
    private val service: WeatherUpdaterService,
    private val startTime: Long,
    private val fetcher: Deferred<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope)
    {
        try {
            withTimeout(65536L) { fetcher.await() }
        } catch (ct: TimeoutCancellationException) {
                // A null thread throws NullPointerException here, outside the catch.
                var anr = AppInitializer.buildAnrException(
                    thread!!,
                    65536L,
                    service.appInBackground
                )
            anr.addSuppressed(ct)
            // startTime must come from elapsedRealtime for this difference to mean anything.
            val duration = AppUtils.formatDuration(SystemClock.elapsedRealtime() - startTime)
            ErrorReporter.report(
                LogLevel.TIMEOUT,
                "WeatherUpdaterService",
                "WUS timed out after: $duration! Arg: ${service.arguments}; bkg: ${service.appInBackground}.",
                anr,
            )
        }
    }
}
