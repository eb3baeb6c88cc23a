package app.billing

import kotlinx.coroutines.flow.update
import pl.bralavia.funnyweather.support.BaseListener

class StateUpdateListener(val viewModel: SubscriptionsViewModel)
  : BaseListener {

  /**
   * update applies the change atomically and keeps every field except manageAction.
   */
  fun updateState() =
    viewModel.mutableState.update { it.copy(manageAction = viewModel.getPremiumState()) }
}
