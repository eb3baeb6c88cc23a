package app.viewmodel

import androidx.lifecycle.ViewModel
import app.billing.SubscriptionsEvent
import app.billing.SubscriptionsUiState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * View model base of the subscriptions screen: the UI state ([state], changed through
 * [mutableState]) and one-off events ([events]), each delivered once to the collecting screen.
 */
abstract class PurchaseStateHolder(initial: SubscriptionsUiState) : ViewModel() {
    val mutableState = MutableStateFlow(initial)

    val state: StateFlow<SubscriptionsUiState> = mutableState.asStateFlow()

    private val eventChannel = Channel<SubscriptionsEvent>(Channel.UNLIMITED)

    val events: Flow<SubscriptionsEvent> = eventChannel.receiveAsFlow()

    /**
     * Applies [update] to a [StateTransaction] of the state and publishes it afterwards, also when
     * [update] throws (edits made before the exception are kept), unless it set `failed`.
     */
    fun postResult(update: (StateTransaction) -> Unit) {
        val transaction = StateTransaction(mutableState)
        transaction.failed = false
        try {
            update(transaction)
        } finally {
            transaction.commit()
        }
    }

    suspend fun emitEvent(event: SubscriptionsEvent) {
        eventChannel.send(event)
    }
}
