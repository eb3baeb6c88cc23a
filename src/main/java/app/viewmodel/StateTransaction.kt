package app.viewmodel

import app.billing.SubscriptionsUiState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Several changes of a screen state made on a copy ([state]) and published together by [commit];
 * nothing is published while [failed] is still set.
 */
class StateTransaction(private val target: MutableStateFlow<SubscriptionsUiState>) {
    val state = MutableStateFlow(target.value)

    var failed: Boolean = true

    fun commit() {
        if (!failed) target.value = state.value
    }
}
