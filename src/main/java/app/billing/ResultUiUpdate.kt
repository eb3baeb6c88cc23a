/*
 * Applies one of three billing outcomes, picked by kind, to the subscriptions UI state through a
 * StateTransaction. Kind 0 reports a BillingResult2 error, and kind 1 reports an IabException with
 * an optional retry. Any other kind publishes the loaded product list. Each branch first stops the
 * progress indicator.
 */
package app.billing

import app.viewmodel.StateTransaction as StateEditor
import pl.bralavia.funnyweather.iab.IabException
import pl.bralavia.funnyweather.shared.R

internal class ResultUiUpdate(
    private val viewModel: SubscriptionsViewModel,
    private val payload: Any?,
    private val kind: Int,
) : Function1<StateEditor, Unit> {
    override fun invoke(editor: StateEditor): Unit {
        when (kind) {
            0 -> {
                viewModel.setProgress(false, editor)

                val result = payload as BillingResult2
                val billingResult = result.code
                // An ERROR status attaches a ReportAction and shows the message longer. A null
                // message falls back to billing_unsupported.
                val error = if (billingResult.status == BillingStatus.ERROR) ReportAction() else null
                val messageRes = billingResult.messageRes ?: R.string.billing_unsupported
                // For example, an ERROR status with no message shows billing_unsupported for LONG
                // with a report action. Any other status shows for MEDIUM with no action.
                val length = if (error == null) SnackbarDuration.MEDIUM else SnackbarDuration.LONG

                viewModel.showError(messageRes, length, editor, error)
            }

            1 -> {
                viewModel.hideProgress(editor)

                val result = payload as IabException?
                val billingResult = result?.result?.code
                val messageRes = billingResult?.messageRes
                // Only failures that are not marked as final offer a retry.
                var retry: RetryAction? = null
                // A null exception also gets a retry. The retry logs a restore click and restarts
                // the restore through ClickAction kind 0.
                if (result == null || result.retryable) {
                    retry = RetryAction { ClickAction(viewModel, 0)() }
                }
                viewModel.showError(messageRes, transaction = editor, action = retry)
            }

            else -> {
                viewModel.hideProgress(editor)

                val stateEditor = editor.state
                while (true) {
                    val current = stateEditor.value
                    current as SubscriptionsUiState
                    // The premium state is read again on every retry, so the published manage
                    // action matches the state at the moment of the successful write.
                    val state = viewModel.getPremiumState()
                    val next = (current.copy(
                        availableProducts = payload as List<PurchasableProduct>,
                        manageAction = state
                    ))
                    if (current == next || stateEditor.compareAndSet(current, next)) {
                        break
                    }
                }

                editor.failed = false
            }
        }

        return Unit
    }
}
