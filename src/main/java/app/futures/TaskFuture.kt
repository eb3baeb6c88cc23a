package app.futures

import app.futures.support.FutureUtils
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** A Future that can also be asked, without blocking, how it ended. */
interface TaskFuture<T> : Future<T> {

    /** Not done and not cancelled yet. */
    fun isPending(): Boolean = !isDone

    /** Waits for completion, ignoring interruption and failure. */
    fun awaitQuietly() {
        try {
            get()
        } catch (e: InterruptedException) {
        } catch (e: ExecutionException) {
        }
    }

    /** Finished normally (a null result counts too). */
    fun isSuccess(): Boolean = FutureUtils.isSuccessful(this)

    /** The failure of a finished, unsuccessful future; null otherwise. */
    fun getFailure(): ExecutionException? = FutureUtils.getFailure(this)

    /** The result of a finished future; throws when it failed or was cancelled. */
    fun getResultValue(): Any? = FutureUtils.awaitResult(this)
}
