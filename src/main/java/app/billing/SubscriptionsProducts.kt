package app.billing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeUnit

/** 3 s in nanoseconds, the product-details timeout of the subscriptions screen. */
const val NANOS_IN_3_SECONDS: Long = 3_000_000_000L

/**
 * The last row for the current premium: a paid subscription is managed on Google Play, the legacy
 * unlock needs nothing, a rewarded-ad premium shows its expiry, and without premium a restore is offered.
 */
fun SubscriptionsViewModel.getPremiumState(): ListTail =
    when (val status = app.proStatus) {
        is Paid -> if (status.purchase.productId == Product.PERPETUAL_UNLOCK) PerpetualOwned else GooglePlaySubscriptions
        ProStatusRewarded -> RewardedInfo(prefs.getLong("rew_dead", 0L))
        else -> IabRestoreState
    }

/** Re-reads the owned purchases from the store: a silent restore (joins a restore already running). */
suspend fun SubscriptionsViewModel.checkPurchases() {
    EmitFlagLambda(this, true)()
}

/** Re-reads the owned subscriptions and then the products, as the screen's pull-to-refresh does. */
fun SubscriptionsViewModel.reload(): Job = viewModelScope.launch {
    checkPurchases()
    initProductsDetailsAsync(NANOS_IN_3_SECONDS)
}

/**
 * Loads the products with their details and status into the state's availableProducts
 * (RefreshAvailableSkusLambda: a billing failure shows its message with a retry), giving up after [timeoutNano].
 */
suspend fun SubscriptionsViewModel.initProductsDetailsAsync(timeoutNano: Long) {
    withTimeoutOrNull(TimeUnit.NANOSECONDS.toMillis(timeoutNano)) { RefreshAvailableSkusLambda(this@initProductsDetailsAsync, false)(this) }
}

/** Applies each event to the state while the screen lives: a restore's outcome, or a billing error. */
fun SubscriptionsViewModel.applyEvents(): Job = viewModelScope.launch {
    events.collect { event ->
        when (event) {
            is RestoreFinishedEvent -> postResult(RestoreUpdate(this@applyEvents, event.restored))
            is ErrorEvent -> postResult(ResultUiUpdate(this@applyEvents, event.error, event.kind))
        }
    }
}
