package pl.bralavia.funnyweather.support

import actions.Action
import android.view.View
import app.billing.BillingError
import app.billing.CallbackAction
import kotlin.NoWhenBranchMatchedException

/**
 * Click listener of a billing action (kind 1). The update flow and background location roles live
 * in UpdateFlowClickListener and BackgroundLocationClickListener. Mismatched types throw
 * ClassCastException.
 */
class ClickDispatcher(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            else -> {
                val action = first as Action
                val activity = second as SubscriptionsActivity
                // Only BillingError and CallbackAction are handled; any other Action throws.
                when (action) {
                    is BillingError -> {
                        val viewModel = activity.viewModel
                        viewModel.retry()
                    }

                    is CallbackAction -> action.callback()
                    else -> throw NoWhenBranchMatchedException()
                }
            }

        }
    }
}
