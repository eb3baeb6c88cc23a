package app.billing

import pl.bralavia.funnyweather.Analytics

/**
 * Kind 0 logs a restore click and launches RefreshLambda. Any other kind launches ReloadLambda.
 */
internal class ClickAction(
    private val viewModel: SubscriptionsViewModel,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                val logger = Analytics.logger
                logger.sendEvent(null, "purchase_restore_click")
                T5.o_2.n(t0.q_2.g(viewModel), null, RefreshLambda(viewModel, null), 3)
            }

            else -> {
                T5.o_2.n(t0.q_2.g(viewModel), null, ReloadLambda(viewModel, null), 3)
            }
        }

        return Unit
    }
}
