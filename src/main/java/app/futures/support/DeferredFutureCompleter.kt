package app.futures.support

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import java.util.concurrent.CancellationException

/**
 * Completion handler of a [Deferred] that hands its outcome to the [completer] of the future
 * standing for it (Deferred.asListenableFuture).
 */
class DeferredFutureCompleter(
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    private val deferred: Deferred<*>
) : (Throwable?) -> Unit {

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(value: Throwable?) {
        // A null value means success. A non-null value is the failure; CancellationException
        // cancels instead of failing.
        val t = value
        if (t != null) {
            if (t is CancellationException) {
                completer.setCancelled()
            } else {
                completer.setException(t)
            }
        } else {
            completer.set(deferred.getCompleted())
        }
    }
}
