package app.billing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import pl.bralavia.funnyweather.iab.IabException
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

/** Re-reads the owned subscriptions from the store (joins a read already running). */
suspend fun SubscriptionsViewModel.checkPurchases() {
    purchaseDeferred.execute(false)
}

/** Re-reads the owned subscriptions and then the products, as the screen's pull-to-refresh does. */
fun SubscriptionsViewModel.reload(): Job = viewModelScope.launch {
    checkPurchases()
    initProductsDetailsAsync(NANOS_IN_3_SECONDS)
}

/**
 * Loads the products with their details and status (ProductDetailsLoader2) into the state's
 * availableProducts, giving up after [timeoutNano]. A billing failure is logged and shown; the
 * products already listed stay.
 */
suspend fun SubscriptionsViewModel.initProductsDetailsAsync(timeoutNano: Long) {
    try {
        val products = withTimeout(TimeUnit.NANOSECONDS.toMillis(timeoutNano)) { ProductDetailsLoader2(this@initProductsDetailsAsync)() }
        mutableState.update { it.copy(availableProducts = products) }
    } catch (e: IabException) {
        e.log("SubscriptionsViewModel", "initProductsDetailsAsync")
        showError(e.result.code.messageRes)
    }
}
