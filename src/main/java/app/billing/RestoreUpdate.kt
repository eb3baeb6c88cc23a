/*
 * Updates the subscriptions UI after a purchase restore, first hiding progress. On success it
 * shows the purchase_restored message. On failure it sets the manage action to RestoreFailed and
 * attaches a ReloadRequest as prepareFeedback.
 */
package app.billing

import app.viewmodel.StateTransaction as StateEditor
import pl.bralavia.funnyweather.shared.R

internal class RestoreUpdate(
    private val viewModel: SubscriptionsViewModel,
    private val restored: Boolean,
) : Function1<StateEditor, Unit> {
    override fun invoke(editor: StateEditor): Unit {
        viewModel.hideProgress(editor)

        if (!restored) {
            val stateEditor = editor.state
            while (true) {
                val current = stateEditor.value
                current as SubscriptionsUiState
                val billingParams = ReloadRequest(2)
                billingParams.a = true
                val next = (current.copy(
                    manageAction = RestoreFailed,
                    prepareFeedback = billingParams
                ))
                // The compare-and-set retries with a fresh state if another writer changed it in
                // between. An unchanged state needs no write.
                if (current == next || stateEditor.compareAndSet(current, next)) {
                    break
                }
            }

            editor.failed = false
        } else {
            viewModel.showMessage(
                R.string.purchase_restored, SnackbarDuration.MEDIUM, editor
            )
        }

        return Unit
    }
}
