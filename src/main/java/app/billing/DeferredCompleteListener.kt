/*
 * Turns billing callbacks and Play services task completion into the completion of one
 * CompletableDeferred, so a suspending caller can await the result. Each entry point completes the
 * same deferred. A deferred completes only once, so later calls on the same listener have no
 * effect.
 */
package app.billing

import android.util.Pair
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.ExecutionException

/**
 * Implementations of callbacks for the billing interface operations.
 *
 * @constructor
 * @param deferred Resultant deferred object.
 * @param kind Selects which query the listener serves.
 */
class DeferredCompleteListener(
    private val deferred: CompletableDeferred<Any?>,
    private val kind: Int
) : OnCompleteListener<Any?> {

    fun onQueryResult(result: BillingResult, purchaseList: List<Any?>) {
        when (kind) {
            // Both kinds complete with the same Pair of the BillingResult and the purchase list.
            1 -> deferred.complete(Pair(result, purchaseList))
            else -> deferred.complete(Pair(result, purchaseList))
        }
    }

    override fun onComplete(task: Task<Any?>) {
        if (task.isCanceled) {
            deferred.cancel()
        } else if (task.isSuccessful && task.result != null) {
            // A successful task with a null result falls through to the exceptional branch.
            deferred.complete(task.result)
        } else {
            deferred.completeExceptionally(
                ExecutionException("Unable to get fis property", task.exception)
            )
        }
    }

    fun onBillingResult(result: BillingResult) {
        deferred.complete(BillingResult2(result))
    }
}
