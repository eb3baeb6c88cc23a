package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope as WorkScope
import kotlinx.coroutines.coroutineScope

class SubscriptionsRefreshBlock(
    @JvmField val activity: SubscriptionsActivity,
) : suspend (WorkScope) -> Unit {

    override suspend fun invoke(scope: WorkScope) {
        val viewModel = activity.viewModel
        // Runs the restore in a child scope; this coroutine resumes only after it finishes.
        coroutineScope { viewModel.restorePurchasesImpl(false) }
    }
}
