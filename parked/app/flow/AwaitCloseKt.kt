package app.flow

import app.work.Job
import app.work.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    if (coroutineContext[Job] !== this) error("awaitClose() can only be invoked from the producer context")
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // Runs block whether the producer closes or the waiting coroutine is cancelled.
        block()
    }
}
