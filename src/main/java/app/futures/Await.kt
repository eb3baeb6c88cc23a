package app.futures

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until this future finishes and returns its result. A failed future throws its cause; a
 * cancelled one cancels the caller. Cancelling the caller cancels the future.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> ListenableFuture<T>.await(): T {
    if (isDone) return awaitDone(this)
    return suspendCancellableCoroutine { cont ->
        addCallback(Executor { it.run() }) { future ->
            if (future.isCancelled) {
                cont.cancel()
            } else {
                try {
                    cont.resume(awaitDone(future as ListenableFuture<T>))
                } catch (e: Throwable) {
                    cont.resumeWithException(e)
                }
            }
        }
        cont.invokeOnCancellation { cancel(false) }
    }
}

private fun <T> awaitDone(future: ListenableFuture<T>): T = try {
    future.get()
} catch (e: ExecutionException) {
    throw e.cause ?: e
}
