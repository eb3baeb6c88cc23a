package app.ideas

import kotlinx.coroutines.flow.FlowCollector
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.UiState

/** Collects the feedback sender's [UiState] and hands [activity] to a send that waits for one. */
class FeedbackActivityCollector(val activity: BaseActivity) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val purchaseFlow = (value as UiState).activityProvider
        // The waiting feedback send gets the activity only while its deferred is still active.
        if (purchaseFlow != null && purchaseFlow.isOngoing()) {
            purchaseFlow.attach(activity)
        }
    }
}
