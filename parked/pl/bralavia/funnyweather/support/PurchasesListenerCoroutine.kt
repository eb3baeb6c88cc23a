package pl.bralavia.funnyweather.support

import app.billing.PurchaseUtils
import com.android.billingclient.api.Purchase
import com.google.android.play.core.appupdate.B_2
import pl.bralavia.funnyweather.iab.IabException
import reporting.reportException

internal suspend fun PurchasesListener(
    purchases: List<Purchase>,
    app: LApplication
): Result<Unit> {

    val pList = ArrayList<Purchase>(purchases.size)
    try {
        PurchaseUtils.addPurchases(purchases, pList)
    } catch (e: IabException) {
        // The failure is reported, and processing continues with whatever purchases were added.
        reportException(true, e)
    }

    val billingClient = try {
        app.getBillingClient()
    } catch (e: IabException) {
        IabException.report(e, "LApplication", "purchasesListener", 4)
        // Without a billing client nothing is consumed, and the caller gets the failure.
        return Result.failure(e)
    }

    val consumeParams = ConsumePurchasesLambda(pList, false, app, billingClient, null)

    return Result.success(B_2.D(consumeParams))
}
