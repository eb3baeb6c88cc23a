/*
 * Runs restorePurchases with false as a one-step coroutine, like the true call at the end of
 * InitLambda. create gives each completion its own instance, and invoke starts it at label 0.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class RefreshLambda(
    private val viewModel: SubscriptionsViewModel, completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<*>, Any?> {
    protected var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        RefreshLambda(viewModel, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? =
        (create(scope, completion) as RefreshLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        // label 0 makes the call and moves to 1 before it can suspend, so a resumption at 1 just
        // completes with Unit. Any other label throws IllegalStateException.
        return when (label) {
            0 -> {
                label = 1
                if (viewModel.restorePurchases(false, this) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    CoroutineSingletons.COROUTINE_SUSPENDED
                } else Unit
            }
            1 -> Unit
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
