/*
 * Combines several TaskFutures into one future whose state is derived from the futures list of
 * AllCompleteFuture. That future is done or cancelled only when every member is, and its value is
 * the list of member results in order. Success, failure and result lookups go through FutureUtils,
 * which reads this derived state.
 */
package app.futures

import android.os.SystemClock
import app.futures.support.FutureUtils
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class AggregateFuture(vararg futures: TaskFuture<*>) : TaskFuture<Any?> {

    val pending = if (futures.isNotEmpty()) futures.asList() else emptyList()

    final override fun awaitQuietly() {
        try {
            get()
        } catch (e: InterruptedException) {
            // ignore
        } catch (e: ExecutionException) {
            // ignore
        }
    }

    final override fun getFailure(): ExecutionException? {
        return FutureUtils.getFailure(this)
    }

    final override fun isPending(): Boolean {
        return !isDone()
    }

    final override fun isSuccess(): Boolean {
        return FutureUtils.isSuccessful(this)
    }

    final override fun getResultValue(): Any? {
        return FutureUtils.awaitResult(this)
    }

    // The futures that are combined live on the concrete subclass.
    final override fun isCancelled(): Boolean {
        // Using `and` instead of `&&` means every member is checked. An empty list gives true.
        return (this as AllCompleteFuture).futures.fold(true) { cancelled, task ->
            cancelled and task.isCancelled()
        }
    }

    final override fun isDone(): Boolean {
        return (this as AllCompleteFuture).futures.fold(true) { done, task ->
            done and task.isDone()
        }
    }

    final override fun get(): ArrayList<Any?> {
        val futures = (this as AllCompleteFuture).futures
        // Waits on each future in list order. A member's failure is thrown from here, and later
        // members are not awaited.
        return futures.mapTo(ArrayList(futures.size)) { it.get() }
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    final override fun get(timeout: Long, unit: TimeUnit): Any {
        val startTime = SystemClock.uptimeMillis()
        val timeoutMillis = unit.toMillis(timeout)
        val futures = (this as AllCompleteFuture).futures
        // One deadline covers all members. With a 5 s timeout and a first member that takes 2 s,
        // the second member gets about 3000 ms.
        return futures.mapTo(ArrayList(futures.size)) {
            val elapsed = SystemClock.uptimeMillis() - startTime
            if (elapsed > timeoutMillis) {
                throw TimeoutException()
            }
            it.get(timeoutMillis - elapsed, TimeUnit.MILLISECONDS)
        }
    }

    final override fun cancel(interrupted: Boolean): Boolean {
        // `or` does not short-circuit, so every member receives cancel. The result is true if any
        // member was cancelled.
        return (this as AllCompleteFuture).futures.fold(false) { cancelled, task ->
            cancelled or task.cancel(interrupted)
        }
    }
}
