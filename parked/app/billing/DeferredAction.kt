/*
 * Runs one of three deferred actions picked by kind, casting target and argument to the types that
 * kind expects. Kind 0 passes a purchase result's value to the subscriptions view model. Kind 1
 * runs a Runnable at the handler's thread priority. Any other kind delivers an UpdateResult to
 * each listener of a SyncReceiver, in comparator order.
 */
package app.billing

import app.log.Logger2
import app.sync.SyncReceiver
import app.sync.WeatherListener
import pl.bralavia.funnyweather.BaseSortedHandler
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult

internal class DeferredAction(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
) : Function0<Unit> {
    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                val viewModel = target as SubscriptionsViewModel
                val result = argument as ProductPurchaseData
                viewModel.updateResult(result.value)
            }

            1 -> {
                val handler = target as BaseSortedHandler
                val runnable = argument as Runnable
                try {
                    android.os.Process.setThreadPriority(handler.priority)
                    runnable.run()
                } catch (e: Exception) {
                    Logger2.reportException(true, e)
                    // Rethrowing after the report lets the failure reach the caller instead of
                    // being swallowed.
                    throw e
                }
            }

            else -> {
                val receiver = target as SyncReceiver
                val result = argument as UpdateResult
                val sorted = receiver.syncStates
                // The sorted copy is built lazily and cached.
                var list = sorted.sorted
                // Only the first delivery pays for the copy and the sort. Later deliveries reuse
                // the list while sorted stays non-null, and the delegate itself is never
                // reordered.
                if (list == null) {
                    list = ArrayList(sorted.delegate)
                    java.util.Collections.sort(list, sorted.comparator)
                    sorted.sorted = list
                }
                for (element in list) {
                    (element as WeatherListener).onWeatherUpdate(result)
                }
            }
        }

        return Unit
    }
}
