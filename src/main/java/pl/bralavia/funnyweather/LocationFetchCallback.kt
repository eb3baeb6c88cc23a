/*
 * Completion listener that reads the location from a finished future and hands it to the listener
 * on the main handler. Interruption, execution failure and cancellation are reported and logged,
 * and the listener then gets null. Any other throwable is rethrown.
 */
package pl.bralavia.funnyweather

import logging.LogLevel
import app.futures.CompletionListener
import app.futures.ListenableFuture
import reporting.ErrorReporter
import pl.bralavia.funnyweather.llocation.LLocation
import app.log.Logger2.reportAsync
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

class LocationFetchCallback(private val callback: CheckOutListener): CompletionListener {

    override fun onComplete(future: ListenableFuture<*>) {
        try {
            val location = future.get() as LLocation?
            BaseApplication.mainHandler.post { callback.onLocationFetched(location) }
        }
        catch (t: Throwable) {
            // A ClassCastException from the cast above falls into the else branch and is rethrown
            // without calling the listener.
            when (t) {
                is InterruptedException, is ExecutionException, is CancellationException -> {
                    reportAsync(true, t)
                    ErrorReporter.log(LogLevel.BUG, "CustomLocationFetcher", "execute: ", t)
                    BaseApplication.mainHandler.post { callback.onLocationFetched(null) }
                }
                else -> throw t
            }
        }
    }
}
