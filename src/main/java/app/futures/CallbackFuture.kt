/*
 * Holds a result or ExecutionException behind a ReentrantLock, and doneCondition wakes threads
 * blocked in get. A map of listeners to executors collects callbacks: those added before
 * completion are stored, and later ones are dispatched at once. Cancellation sets the flag,
 * signals waiters and dispatches the stored listeners. All state queries and blocking reads take
 * the same lock.
 */
package app.futures

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// Future whose listeners run on their executor once it is done, by default on the main thread
class CallbackFuture<T> : ListenableFuture<T> {

    /**
     * Runs each stored listener through its executor, or through mainExecutor if none was stored;
     * cancel calls this while holding the lock.
     */
    fun notifyCallbacks() {
        for (entry in callbacks) {
            val listener = entry.key
            val executor = entry.value
            (executor ?: mainExecutor).execute(CallbackRunnable(listener, this))
        }
    }

    // Waits for completion, ignoring interruption and failure
    override fun awaitQuietly() {
        try {
            get()
        } catch (e: InterruptedException) {
        } catch (e: ExecutionException) {
        }
    }

    override fun isPending(): Boolean = !isDone()

    /**
     * Checking isDone and storing the listener in one locked block means a listener is either
     * stored before cancel notifies or run at once. Adding the same listener again replaces its
     * executor.
     */
    override fun addCallback(executor: Executor?, listener: CompletionListener): ListenableFuture<T> {
        val ex = executor ?: mainExecutor
        lock.withLock {
            if (isDone()) {
                ex.execute(CallbackRunnable(listener, this))
            } else {
                callbacks[listener] = ex
            }
        }
        return this
    }

    override fun addListener(listener: FutureListener): ListenableFuture<T> = addCallback(null, listener)

    var error: ExecutionException? = null
    var result: T? = null

    var entered = false

    /**
     * The loop absorbs spurious wakeups; on cancellation without an error, it returns whatever
     * result holds.
     */
    override fun get(): T? = lock.withLock {
        while (!done && !cancelled) {
            doneCondition.await()
        }
        if (error != null) {
            throw error!!
        }
        result
    }

    override fun get(timeout: Long, unit: TimeUnit): T? {
        lock.withLock {
            val timeoutNanos = unit.toNanos(timeout)
            val enterTime = System.nanoTime()
            if (!done && !cancelled) {
                doneCondition.await(timeout, unit)
            }
            // The first wait uses the full timeout, and the loop then waits only the remainder:
            // with 100 ms total and a wakeup at 30 ms, it waits 70 ms more. The remainder is
            // truncated to milliseconds, so under 1 ms becomes a zero wait.
            var elapsed = System.nanoTime() - enterTime
            while (!done && !cancelled && elapsed < timeoutNanos) {
                val millis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos - elapsed)
                doneCondition.await(millis, TimeUnit.MILLISECONDS)
                elapsed = System.nanoTime() - enterTime
            }
            if (!done && !cancelled) {
                throw TimeoutException()
            } else if (error != null) {
                throw error!!
            } else {
                return result
            }
        }
    }

    override fun isCancelled(): Boolean = lock.withLock {
        cancelled
    }

    override fun isDone(): Boolean = lock.withLock {
        done || cancelled
    }

    var thread: Thread? = null

    override fun toString(): String {
        return "CallbackFuture{" + "done=" + isDone() + ", cancelled=" + this.cancelled + ", callbackCount=" + this.callbacks.size + ", result=" + this.result + ", _exception=" + this.error + ", entered=" + this.entered + ", thread=" + this.thread + "}"
    }

    // When false, cancel() always fails
    private val mayInterrupt: Boolean

    var done = false
    var cancelled = false

    val lock = ReentrantLock()
    val doneCondition: Condition = lock.newCondition()
    // Listeners are held strongly: a caller keeps no other reference to them, so a weak map lost them to the GC
    val callbacks = HashMap<CompletionListener, Executor?>(4)

    /**
     * Fails once work has entered, after completion or cancellation, or when the future was built
     * non-interruptible. Only a recorded thread is interrupted, and only when asked.
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        lock.withLock {
            if (!mayInterrupt || entered || done || cancelled) {
                return false
            }
            cancelled = true
            if (mayInterruptIfRunning && thread != null) {
                thread!!.interrupt()
            }
            doneCondition.signalAll()
            notifyCallbacks()
        }

        return true
    }

    constructor(interruptible: Boolean) {
        mayInterrupt = interruptible
    }

    companion object {
        /** A new future with its completer; cancel() may succeed until work has started. */
        @JvmStatic
        fun <T> newController(): DatabaseRef<T> = DatabaseRef(true)

        @JvmStatic
        fun <T> newCompleter(interruptible: Boolean): DatabaseRef<T> = DatabaseRef(interruptible)

        /** A future already completed with [value]. */
        @JvmStatic
        fun <T> completed(value: T): CallbackFuture<T> = DatabaseRef<T>(false).also { it.complete(value) }.future

        /**
         * Posts each runnable to the main looper's queue, so listeners run later on the main
         * thread even when execute is called there.
         */
        val mainExecutor: Executor = run {
            val h = Handler(Looper.getMainLooper())
            val hp = HandlerPoster(h)
            val executor: Executor = FunctionExecutor(hp)
            executor
        }
    }

}
