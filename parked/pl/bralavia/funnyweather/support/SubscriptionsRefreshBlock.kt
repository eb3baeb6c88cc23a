package pl.bralavia.funnyweather.support

import app.billing.RefreshAvailableSkusLambda
import app.util.AppHelpers
import app.work.ScopeContinuation
import app.work.WorkScope
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SubscriptionsRefreshBlock(
    @JvmField val activity: SubscriptionsActivity,
) : suspend (WorkScope) -> Unit {

    override suspend fun invoke(scope: WorkScope) {
        val settings = SubscriptionsActivity.DEFAULT_FLAGS
        val viewModel = activity.viewModel
        val block = RefreshAvailableSkusLambda(viewModel, false, null)
        // Runs the block in a child scope that resumes this coroutine when done
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            val scopeContinuation = ScopeContinuation(continuation.context, continuation, 0)
            // The same ScopeContinuation is both receiver and completion, so this coroutine
            // resumes only after the block finishes.
            AppHelpers.startCoroutine(scopeContinuation, scopeContinuation, block)
        }
    }
}
