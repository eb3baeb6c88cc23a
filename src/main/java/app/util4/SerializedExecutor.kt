package app.util4

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CancellationException

/**
 * Callers that arrive while a call is in flight share that call's result instead of running the
 * block again.
 */
internal class SerializedExecutor(val block: suspend (value: Any?) -> Any?) {
    private val mutex = Mutex()

    @Volatile
    private var job: CompletableDeferred<Any?>? = null

    /**
     * Executes the block with the given value, making sure that only one block is executed at a time.
     *
     * @param value The value to pass to the block
     * @return The result of the block
     */
    suspend fun execute(value: Any?): Any? {
        return try {
            executeLocked(value)
        } catch (e: CancellationException) {
            // A cancelled caller cancels the current shared job, so every caller awaiting it also
            // receives the cancellation.
            job?.cancel(e)
            throw e
        }
    }

    private suspend fun executeLocked(value: Any?): Any? {
        val deferred: CompletableDeferred<Any?>
        // Checking and installing the job under the mutex ensures that only one caller becomes the
        // creator.
        val isCreator = mutex.withLock {
            val existing = job

            // A completed job, whether it succeeded, failed or was cancelled, is replaced, so the
            // next caller runs the block again.
            if ((existing != null) && !existing.isCompleted) {
                deferred = existing
                false   // there already is a job running
            } else {
                val job = CompletableDeferred<Any?>()

                this.job = job
                deferred = job
                true    // we created a job
            }
        }

        if (!isCreator) {
            // Waiters get the creator's result or rethrow its exception.
            return deferred.await()  // wait for the other job to complete
        }

        val result: Any?

        try {
            // The block runs outside the mutex, so other callers can join the job while it runs.
            result = block(value)
        } catch (e: CancellationException) {
            deferred.cancel(e)
            throw e
        } catch (e: Throwable) {
            deferred.completeExceptionally(e)
            throw e
        }

        try {
            deferred.complete(result)
        } catch (e: CancellationException) {
            deferred.cancel(e)
            throw e
        } catch (e: Throwable) {
            deferred.completeExceptionally(e)
            throw e
        }

        return result
}
}
