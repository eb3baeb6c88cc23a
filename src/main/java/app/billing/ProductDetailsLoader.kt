/*
 * Starts the subscription query, and the in-app query only when in-app ids exist, as async jobs in
 * the given scope. It then returns a flow that emits both results through ProductDetailsCollector.
 */
package app.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import com.android.billingclient.api.BillingClient

class ProductDetailsLoader(
    private val inAppIds: ArrayList<*>,
    private val billingClient: BillingClient,
    private val subsIds: ArrayList<*>,
) {

    suspend operator fun invoke(scope: CoroutineScope): Flow<ProductDetailsResponse> {
        val primaryFetcher = scope.async(block = SubsDetailsLambda(billingClient, subsIds)::invoke)
        val fallbackFetcher = if (inAppIds.isEmpty()) {
            null
        } else {
            scope.async(block = InAppDetailsLambda(billingClient, inAppIds)::invoke)
        }
        val collector = ProductDetailsCollector(primaryFetcher, fallbackFetcher)
        // The queries run before anyone collects, and every collection awaits the same Deferreds,
        // so it receives the same results.
        return flow { collector(this) }
    }
}
