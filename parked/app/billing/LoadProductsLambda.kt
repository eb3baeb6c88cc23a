/*
 * Wraps a single call to the view model's onPurchasesUpdated, with the given billing result and
 * products, as a coroutine body. create builds a fresh instance for each completion, and invoke
 * starts it at label 0. label 1 means the call has already run, so a resumption just completes
 * with Unit.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class LoadProductsLambda(
    private val viewModel: SubscriptionsViewModel, private val billingResult: BillingResult2,
    private val products: List<*>, completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<*>, Any?> {
    protected var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        LoadProductsLambda(viewModel, billingResult, products, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? =
        (create(scope, completion) as LoadProductsLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        // Any other label means the instance was resumed without being started, which is reported
        // as an IllegalStateException.
        return when (label) {
            0 -> {
                label = 1
                if (viewModel.onPurchasesUpdated(billingResult, products, this) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    CoroutineSingletons.COROUTINE_SUSPENDED
                } else Unit
            }
            1 -> Unit
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
