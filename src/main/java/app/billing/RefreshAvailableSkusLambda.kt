/*
 * Counts a pending restore, turns progress on, then fetches the product list under a timeout. On
 * success the list is posted with kind 2. A failure is matched by exception type to pick the
 * IabException to log and whether to rethrow. Unless the refresh was forced, that IabException
 * (possibly null) is also posted with kind 1.
 */
package app.billing

import app.log.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import pl.bralavia.funnyweather.iab.IabException
import java.util.concurrent.CancellationException

class RefreshAvailableSkusLambda(
    private val viewModel: SubscriptionsViewModel,
    val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {

        viewModel.pendingRestoreCount.incrementAndGet()

        viewModel.setProgress(true, null)

        var error: Exception? = null

        var iabException: IabException? = null

        var rethrowError: Boolean = true

        try {

            // The values are milliseconds: 20 s for a forced refresh, 10 s otherwise.
            val timeout = if (forceRefresh) 20000L else 10000L

            val list = withTimeout(timeout) { EmitRefreshLambda(viewModel)() }

            // Returning here skips the logging and the error post below.
            viewModel.postResult(ResultUiUpdate(viewModel, payload = list as List<PurchasableProduct>, kind = 2))
            return
        } catch (e: Exception) {

            error = e

            // A timeout is still reported, but rethrown afterwards.
            when {

                (e is IabException) -> {
                    iabException = e
                    rethrowError = false
                    if (iabException == null) {
                        iabException = viewModel.errorChannel.get()
                    }
                }

                (e is TimeoutCancellationException) -> if (iabException == null) {
                    iabException = viewModel.errorChannel.get()
                }

                (e is CancellationException) -> throw e

                else -> {
                    // Unexpected exceptions are reported and swallowed.
                    Logger2.reportException(true, error!!)
                    rethrowError = false
                    if (iabException == null) {
                        iabException = viewModel.errorChannel.get()
                    }
                }
            }
        }

        iabException?.log("SubscriptionsViewModel", "refreshAvailableSkusImpl")

        if (!forceRefresh) {
            viewModel.postResult(ResultUiUpdate(viewModel, iabException, 1))
        }

        // Only a timeout keeps this true, so it is the only error rethrown after being reported.
        if (rethrowError) {
            throw error!!
        } else {
            return
        }
    }
}
