/*
 * Passes a ListenableFuture's outcome to a suspended coroutine as a result, a cancellation or an
 * exception.
 */
package app.futures

import kotlinx.coroutines.CancellableContinuation as ResumableContinuation
import kotlinx.coroutines.CancellableContinuation as ResumableContinuationImpl
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CompletionCallback(continuation: ResumableContinuationImpl<Any?>) : CompletionListener {

    @JvmField
    val continuation: ResumableContinuation<Any?> = continuation

    override fun onComplete(future: ListenableFuture<*>) {
        if (future.isSuccess()) {
            continuation.resume(future.getResultValue())
        } else if (future.isCancelled()) {
            continuation.cancel(null)
        } else {
            // This branch runs only when the future neither succeeded nor was cancelled, so a
            // failure is expected here.
            continuation.resumeWithException(future.getFailure()!!)
        }
    }
}
