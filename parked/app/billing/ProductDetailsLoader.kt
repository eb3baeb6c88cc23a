package app.billing

import app.stream.FlowCollector2
import app.work.CoroutineScope
import app.work.async
import com.android.billingclient.api.BillingClient

class ProductDetailsLoader(
    private val inAppIds: ArrayList<*>,
    private val billingClient: BillingClient,
    private val subsIds: ArrayList<*>,
) {

    suspend operator fun invoke(scope: CoroutineScope): Any {
        // Subscriptions always load, and their result is emitted first.
        val primaryFetcher = scope.async(block = SubsDetailsLambda(billingClient, subsIds)::invoke)
        // With no in-app ids no second query runs, so the flow emits once.
        val fallbackFetcher = if (inAppIds.isEmpty()) {
            null
        } else {
            scope.async(block = InAppDetailsLambda(billingClient, inAppIds)::invoke)
        }
        val collector = ProductDetailsCollector(primaryFetcher, fallbackFetcher)
        return FlowCollector2(collector::invoke, 0)
    }
}
