/*
 * Stores the resumed value and sets the sign bit of label before calling the owner's
 * launchBillingFlow2 with two null arguments.
 */
package app.billing

class PurchaseQueryContinuation(val owner: BillingFlowLauncher) {

    var billingResult: com.android.billingclient.api.D_2? = null
    var purchases: com.android.billingclient.api.A_2? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {

        this.result = result
        this.label = this.label or Int.MIN_VALUE

        return owner.launchBillingFlow2(null, null)
    }
}
