package app.billing

import android.content.Context
import app.snackbar.SnackbarAction
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.SupportUtils

/** Snackbar button "retry" that runs [retry]. */
class RetryAction(private val retry: Runnable) : SnackbarAction {
    override val labelRes: Int
        get() = R.string.retry

    override fun onClick(context: Context) = retry.run()
}

/**
 * Starts the purchase flow of [result] again (kind 0: the retry after a failed launch). Like the
 * first launch it runs NonCancellable, so it completes even if the screen is closed.
 */
class RetryPurchase(
    val kind: Int,
    private val viewModel: SubscriptionsViewModel,
    private val result: PurchaseFlowResult?,
) : Runnable {
    override fun run() {
        viewModel.viewModelScope.launch(NonCancellable) {
            viewModel.launchFlow(result, viewModel.getBillingClient())
        }
    }
}

/** Snackbar button after a billing error that points at a bug: opens a feedback e-mail. */
class ReportAction : SnackbarAction {
    override val labelRes: Int
        get() = R.string.send_bug_report_q

    override fun onClick(context: Context) {
        SupportUtils.sendFeedbackEmail(SupportUtils.createFeedbackIntent("Billing error"), context, "ReportAction")
    }
}
