/*
 * Keeps launchBillingFlow's view model, product, product id, result and label while that method is
 * suspended, and calls it again on resume.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ProductContinuation(
    private val owner: SubscriptionsViewModel, completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var viewModel: SubscriptionsViewModel? = null
    var product: PurchasableProduct? = null
    var productId: String? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The top bit is set while the lower bits keep the resume point.
        label = label or Int.MIN_VALUE
        return owner.launchBillingFlow(null, null, this)
    }
}
