/*
 * Turns billing purchases into PurchaseResult entries, gets the billing client, and consumes the
 * entries. It returns success, or a failed Result when no client can be obtained.
 */
package pl.bralavia.funnyweather.support

import app.billing.PurchaseResult
import app.billing.PurchaseUtils
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.coroutineScope
import pl.bralavia.funnyweather.iab.IabException
import reporting.reportException

internal suspend fun PurchasesListener(
    purchases: List<Purchase>,
    app: LApplication
): Result<Unit> {

    val pList = ArrayList<PurchaseResult>(purchases.size)
    // A conversion error is reported but does not stop the run; pList keeps whatever was added
    // before it.
    try {
        PurchaseUtils.addPurchases(purchases, pList)
    } catch (e: IabException) {
        reportException(true, e)
    }

    // Without a client nothing is consumed: the error is logged and returned as the failure.
    val billingClient = try {
        app.awaitBillingClient()
    } catch (e: IabException) {
        e.log("LApplication", "purchasesListener")
        return Result.failure(e)
    }

    // coroutineScope waits for any coroutines started inside it, so success is returned only after
    // they finish.
    coroutineScope { consumePurchasesLambda(pList, false, app, billingClient) }

    return Result.success(Unit)
}
