/*
 * Starts the subscription and in-app purchase queries and returns without awaiting them. Each
 * result later completes its own deferred with a Pair of the BillingResult and the purchase list,
 * and the caller awaits both deferreds.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred

/**
 * Queries the purchases of subscriptions and of in-app products, completing the matching deferred
 * with each result.
 */
internal suspend fun querySubscriptions(
    billingClient: BillingClient,
    subscriptionsDeferred: CompletableDeferred<Any?>,
    inAppDeferred: CompletableDeferred<Any?>
) {
    // Kind 1 is handled by onQueryResult in the same way as kind 2.
    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build().let { params ->
        DeferredCompleteListener(
            subscriptionsDeferred, 1
        ).let { listener ->
            billingClient.queryPurchasesAsync(params, listener::onQueryResult)
        }
    }

    // A separate listener keeps this result on inAppDeferred, so the two queries may complete in
    // either order.
    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build().let { params ->
        DeferredCompleteListener(
            inAppDeferred, 2
        ).let { listener ->
            billingClient.queryPurchasesAsync(params, listener::onQueryResult)
        }
    }
}
