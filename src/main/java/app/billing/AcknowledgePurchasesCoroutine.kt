package app.billing

import app.background.AcknowledgeResultLogger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

/**
 * Acknowledges every purchased and not yet acknowledged entry of [purchases] with [billingClient].
 */
internal suspend fun acknowledgePurchases(
    purchases: List<PurchaseResult>,
    billingClient: BillingClient
) {
    purchases.forEach {
        // Missing fields count as not pending when purchaseState is absent, and as already
        // acknowledged when acknowledged is absent, so such entries are skipped.
        it.toPurchase().let { purchase ->
            // purchase state 4 marks a pending purchase
            if (purchase.purchaseState != Purchase.PurchaseState.PENDING && !purchase.isAcknowledged) {
                // A missing token throws out of forEach, so later purchases in the list are not
                // acknowledged.
                val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                val callback = AcknowledgeResultLogger(purchase)

                // Every failure (client not ready, empty token, timeout...) comes back to the
                // callback as a BillingResult, which logs it.
                billingClient.acknowledgePurchase(params, callback::handleAcknowledgement)
            }
        }
    }
}
