package app.billing

import app.util4.StateEditor
import pl.bralavia.funnyweather.shared.R

internal class RestoreUpdate(
    private val viewModel: SubscriptionsViewModel,
    private val restored: Boolean,
) : Function1<StateEditor, Unit> {
    override fun invoke(editor: StateEditor): Unit {
        // Loading ends on both paths.
        viewModel.finishLoading(editor)

        // If nothing was restored, the state is replaced through a compare-and-set retry loop.
        // Otherwise only a confirmation message is shown.
        if (!restored) {
            val stateEditor = editor.state
            while (true) {
                val current = stateEditor.value
                current as SubscriptionsUiState
                val billingParams = com.android.billingclient.api.H_2(2)
                billingParams.a = true
                val next = (current.copy(
                    purchaseFlowHandler = ListTail,
                    billingParams = billingParams
                ))
                if (current == next || stateEditor.compareAndSet(current, next)) {
                    break
                }
            }

            editor.committed = false
        } else {
            viewModel.showMessageRes(
                R.string.purchase_restored, MessageLength.MEDIUM, editor
            )
        }

        return Unit
    }
}
