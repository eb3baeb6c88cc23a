/*
 * Turns one or two deferred product-detail queries into flow emissions, emitting the primary
 * result before the fallback one. Each result is mapped to ProductDetailsSuccess or
 * ProductDetailsFailure.
 */
package app.billing

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.FlowCollector
import com.android.billingclient.api.ProductDetailsResult

class ProductDetailsCollector(
    private val primaryFetcher: Deferred<*>,
    private val fallbackFetcher: Deferred<*>?,
) {

    // A missing product list on an otherwise successful result is reported as an error.
    private suspend fun FlowCollector<ProductDetailsResponse>.emitProducts(result: ProductDetailsResult) {
        val productDetails = result.productDetailsList
        val billingResult = result.billingResult
        val bResult = BillingResult2(billingResult)
        val response: ProductDetailsResponse = if (bResult.isOk() && productDetails != null) {
            ProductDetailsSuccess(productDetails)
        } else {
            // Reaching this branch with an OK code means the list was null, so ERROR replaces OK
            // to satisfy ProductDetailsFailure's non-OK check: OK with a null list gives
            // Failure(ERROR, "Null product details").
            val failureResult = if (bResult.isOk()) {
                BillingResult2(BillingResponse.ERROR, "Null product details")
            } else {
                bResult
            }
            ProductDetailsFailure(failureResult)
        }
        emit(response)
    }

    suspend operator fun invoke(collector: FlowCollector<ProductDetailsResponse>) {
        collector.emitProducts(primaryFetcher.await() as ProductDetailsResult)
        val fb = fallbackFetcher ?: return
        // This is awaited only after the primary emit returns, so a slow collector delays it even
        // though the query is already running.
        val res2 = fb.await() as ProductDetailsResult?
        if (res2 != null) collector.emitProducts(res2)
    }
}
