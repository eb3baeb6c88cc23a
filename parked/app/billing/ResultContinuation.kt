/*
 * Keeps handleBillingSetupFailed's view model, billing result and label across a suspension. On
 * resume it sets the sign bit of label and calls that method again with a null first argument.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResultContinuation(
    private val owner: SubscriptionsViewModel, completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var viewModel: SubscriptionsViewModel? = null
    var request: BillingResult2? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.handleBillingSetupFailed(null, this)
    }
}
