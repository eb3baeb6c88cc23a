package pl.bralavia.funnyweather.support

import app.billing.SnackbarDuration
import app.billing.SubscriptionsUiState
import app.billing.TransientMessage
import app.billing.reload
import kotlinx.coroutines.flow.FlowCollector

/**
 * The subscriptions screen's side of its state (the app role of app/ideas/StateCollector's last kind): the
 * refresh spinner, each new transient message as a snackbar with its action, the purchase flow's launcher
 * handed this screen, and the one reload a restore that found nothing asks for.
 */
internal class SubscriptionsStateCollector(private val activity: SubscriptionsActivity) : FlowCollector<SubscriptionsUiState> {
    private var shown: TransientMessage? = null

    override suspend fun emit(value: SubscriptionsUiState) {
        activity.swipeRefreshLayout.isRefreshing = value.isRefreshing
        val message = value.transientMessage
        if (message != null && message !== shown) {
            shown = message
            val duration = when (message.duration) {
                SnackbarDuration.SHORT -> 4000
                SnackbarDuration.MEDIUM -> 8000
                SnackbarDuration.LONG -> 16000
            }
            val snackbar = activity.showSnackbar(duration, activity.getString(message.messageRes))
            message.action?.let { action -> snackbar.setAction(activity.getString(action.labelRes), true) { action.onClick(activity) } }
            snackbar.show()
        }
        value.purchaseFlowHandler?.takeIf { it.b.isActive }?.attach(activity)
        val feedback = value.prepareFeedback
        if (feedback != null && feedback.a) {
            // Cleared first, so one request triggers one reload.
            feedback.a = false
            activity.viewModel.reload()
        }
    }
}
