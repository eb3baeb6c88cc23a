/*
 * Refreshes the stored purchases from the billing client and runs restore, then reports whether
 * hasLpr turned from false to true during the call.
 */
package app.billing

import kotlinx.coroutines.coroutineScope
import pl.bralavia.funnyweather.support.LApplication

class PurchaseSyncContinuation(
  private val receiver: SubscriptionsViewModel,
  private val isResumed: Boolean
) {
  private var wasConnected = false

  suspend fun execute(): Boolean {
    wasConnected = receiver.app.hasLpr()
    val billingClient = receiver.getBillingClient()
    val purchases = queryPurchases(billingClient)
    LApplication.updatePurchases(receiver.app, purchases)
    coroutineScope { receiver.restorePurchasesImpl(isResumed) }
    // For example, hasLpr false before and true after gives wasSubscribed false, so execute
    // returns true.
    val wasSubscribed = wasConnected || !receiver.app.hasLpr()
    return !wasSubscribed
  }
}
