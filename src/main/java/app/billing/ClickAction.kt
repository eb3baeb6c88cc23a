package app.billing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.Analytics

/**
 * Kind 0 logs a restore click and starts a restore. Any other kind reloads the screen.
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
                viewModel.viewModelScope.launch { viewModel.restorePurchasesImpl(false) }
            }

            else -> {
                viewModel.reload()
            }
        }

        return Unit
    }
}
