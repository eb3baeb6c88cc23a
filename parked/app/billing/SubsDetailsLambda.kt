package app.billing

import app.misc.ViewHandler
import app.query.DatabaseRef
import app.query.StringTruncator
import app.work.CoroutineScope
import com.android.billingclient.api.BillingClient

class SubsDetailsLambda(
    private val billingClient: BillingClient,
    private val productIds: ArrayList<*>,
) {

    /**
     * Used as the primary fetch in ProductDetailsLoader; its result is always emitted first.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any {
        val paramsBuilder = DatabaseRef(25)
        paramsBuilder.setProductList(productIds)
        val params = ViewHandler(paramsBuilder)
        return StringTruncator.queryProductDetails(billingClient, params)
    }
}
