package app.futures

import java.util.concurrent.ExecutionException
import kotlin.concurrent.withLock

/**
 * The producer side of a [CallbackFuture]: the code doing the work completes [future] through
 * this. The first completion wins; later ones return false.
 */
class DatabaseRef<T>(interruptible: Boolean) {

    val future: CallbackFuture<T> = CallbackFuture(interruptible)

    val target: CallbackFuture<T> get() = future

    /** Done or cancelled: work for the future should not (or no longer) run. */
    val isClosed: Boolean get() = future.isDone()

    fun isCompleted(): Boolean = future.isDone()

    /**
     * Marks the work as started on this thread; from then on the future can't be cancelled
     * (but an interrupting cancel before this reaches the thread). False when already closed.
     */
    fun start(): Boolean = future.lock.withLock {
        if (future.done || future.cancelled) return false
        future.entered = true
        future.thread = Thread.currentThread()
        true
    }

    fun complete(value: T): Boolean = finish(value, null)

    fun set(value: T): Boolean = complete(value)

    fun setResult(value: T): Boolean = complete(value)

    fun setException(e: ExecutionException): Boolean = finish(null, e)

    fun fail(t: Throwable): Boolean = finish(null, t as? ExecutionException ?: ExecutionException(t))

    private fun finish(value: T?, error: ExecutionException?): Boolean {
        future.lock.withLock {
            if (future.done || future.cancelled) return false
            future.result = value
            future.error = error
            future.done = true
            future.thread = null
            future.doneCondition.signalAll()
            future.notifyCallbacks()
        }
        return true
    }
}
