/*
 * Copies getPremiumState into the state's manageAction, then runs a non-forced
 * restorePurchasesImpl.
 */
package app.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class SetLoadingStateLambda(private val viewModel: SubscriptionsViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {

        viewModel.mutableState.update { it.copy(manageAction = viewModel.getPremiumState()) }

        // coroutineScope suspends until restorePurchasesImpl and any children it starts have
        // finished.
        coroutineScope { viewModel.restorePurchasesImpl(false) }
    }
}
