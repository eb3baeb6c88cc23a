package app.billing

import com.android.billingclient.api.A_2
import kotlinx.coroutines.CompletableDeferred
import sku.SkuParams
import symbol.Symbol

/**
 * Queries the purchases of subscriptions and of in-app products, completing the matching deferred
 * with each result.
 */
internal suspend fun querySubscriptions(
    billingClient: A_2,
    subscriptionsDeferred: CompletableDeferred<Any?>,
    inAppDeferred: CompletableDeferred<Any?>
) {
    // Both queries start without waiting, and each listener completes its own deferred, so callers
    // await the deferreds for results.
    SkuParams().apply {
        this.productType = "subs"
    }.let(::Symbol).let { params ->
        DeferredCompleteListener(
            subscriptionsDeferred, 1
        ).let { listener ->
            billingClient.a(params, listener::onQueryResult)
        }
    }

    // The listener handles kind 2 the same way as kind 1.
    SkuParams().apply {
        this.productType = "inapp"
    }.let(::Symbol).let { params ->
        DeferredCompleteListener(
            inAppDeferred, 2
        ).let { listener ->
            billingClient.a(params, listener::onQueryResult)
        }
    }
}
