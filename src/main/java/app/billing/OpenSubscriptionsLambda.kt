/*
 * Waits for the purchase channel, then opens the subscription management page in the given
 * activity. When there is a single purchase, the page names that purchase's product.
 */
package app.billing

import android.app.Activity
import app.util2.AppUtils
import kotlinx.coroutines.CoroutineScope

internal class OpenSubscriptionsLambda(
    private val owner: SubscriptionsViewModel, private val activity: Activity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until purchases has a value.
        val result = owner.purchaseChannel.await()

        // singleOrNull gives no product when the list is null, empty or holds more than one
        // purchase, so the page opens without a sku parameter.
        val list = result as List<*>?
        val product: PurchaseResult? =
            list?.let { it.singleOrNull() as PurchaseResult? }
        val productType: Product? = product?.purchaseData?.productId
        val builder = StringBuilder(if (productType == null) 128 else 256)
        builder.append(
            "https://play.google.com/store/account/subscriptions?package=com.example.app.release"
        )
        if (productType != null) {
            builder.append("&sku=" + productType.productId)
        }
        val url = builder.toString()
        AppUtils.viewUrl(activity, url)
    }
}
