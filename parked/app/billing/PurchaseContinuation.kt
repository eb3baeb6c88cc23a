/*
 * Keeps handlePurchaseResult's view model, purchase data, result and label across a suspension and
 * calls that method again on resume, passing null for its first two arguments.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PurchaseContinuation(
    private val owner: SubscriptionsViewModel, completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var viewModel: SubscriptionsViewModel? = null
    var purchaseResult: ProductPurchaseData? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.handlePurchaseResult(null, null, this)
    }
}
