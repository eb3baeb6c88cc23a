package app.billing

import app.misc.ViewHandler
import app.query.DatabaseRef
import app.query.StringTruncator
import app.work.CoroutineScope
import com.android.billingclient.api.BillingClient

class InAppDetailsLambda(
    private val billingClient: BillingClient,
    private val productIds: ArrayList<*>,
) {

    suspend operator fun invoke(scope: CoroutineScope): Any {
        val paramsBuilder = DatabaseRef(25)
        paramsBuilder.setProductList(productIds)
        val params = ViewHandler(paramsBuilder)
        // Returns the raw query result, which ProductDetailsCollector casts to
        // ProductDetailsResult before emitting.
        return StringTruncator.queryProductDetails(billingClient, params)
    }
}
