/*
 * Runs the subscriptions screen's billing setup as a resumable coroutine. It registers the
 * disconnect and billing listeners and waits for the app's billing start. It then passes the start
 * result to the purchase channel, notifies the pending result with null and restores purchases
 * with true. label records which step to resume after each suspension, and the chain of if checks
 * lets a step that finishes without suspending fall straight into the next. An IabException thrown
 * from awaiting start onward goes to handleBillingSetupFailed.
 */
package app.billing

import app.async.SuspendingValue
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.iab.IabException

internal class InitLambda(
    private val viewModel: SubscriptionsViewModel, completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<*>, Any?> {
    /**
     * Holds the purchase channel across the awaitStart suspension and is cleared before the next
     * step.
     */
    private var channel: SuspendingValue? = null
    protected var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        InitLambda(viewModel, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? =
        (create(scope, completion) as InitLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        var result = result
        val singletons = CoroutineSingletons.COROUTINE_SUSPENDED
        val app = viewModel.app

        // Each step records its label before suspending and resumes from there.
        if (label == 0) {
            label = 1
            if (app.registerListener(viewModel.disconnectListener, this) === singletons) {
                return singletons
            }
        }
        // Reached either on resuming from registerListener or directly when that call did not
        // suspend.
        if (label == 1) {
            app.listeners.add(viewModel.billingListener)
        }

        try {
            if (label == 1) {
                channel = viewModel.purchaseChannel
                label = 2
                result = app.awaitStart(this)
                if (result === singletons) {
                    return singletons
                }
            }
            if (label == 2) {
                val flow = channel!!
                channel = null
                label = 3
                if (flow.onLprChanged(result, this) === singletons) {
                    return singletons
                }
            }
            if (label == 3) {
                val pending = viewModel.pendingResult
                label = 4
                if (pending.onLprChanged(null, this) === singletons) {
                    return singletons
                }
            }
            if (label == 4) {
                label = 5
                if (viewModel.restorePurchases(true, this) === singletons) {
                    return singletons
                }
            }
            if (label == 5) {
                return Unit
            }
        } catch (e: IabException) {
            channel = null
            label = 6
            // label 6 lets a resumption after the failure handler skip the try block and finish at
            // the final check.
            if (viewModel.handleBillingSetupFailed(e.result, this) === singletons) {
                return singletons
            }
            return Unit
        }

        if (label == 6) {
            return Unit
        }
        // Only a label outside 0 to 6 gets here.
        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}
