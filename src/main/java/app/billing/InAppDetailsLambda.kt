/*
 * Queries product details for a fixed list of products and returns the ProductDetailsResult typed
 * as Any, so that invoke can serve as an async block.
 */
package app.billing

import kotlinx.coroutines.CoroutineScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

class InAppDetailsLambda(
    private val billingClient: BillingClient,
    private val productIds: ArrayList<*>,
) {

    suspend operator fun invoke(scope: CoroutineScope): Any {
        val paramsBuilder = QueryProductDetailsParams.newBuilder()
        @Suppress("UNCHECKED_CAST")
        paramsBuilder.setProductList(productIds as List<QueryProductDetailsParams.Product>)
        val params = paramsBuilder.build()
        return billingClient.queryProductDetails(params)
    }
}
