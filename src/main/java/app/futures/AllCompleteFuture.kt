/*
 * Presents many futures as one, whose listeners fire after every input has completed. A
 * CompletionWaiter, built lazily on the first addCallback, subscribes to each input. It keeps the
 * pending listeners and remaining count under its own monitor.
 */
package app.futures

import java.util.concurrent.Executor

// Completes once every given future has completed
class AllCompleteFuture(vararg futures: ListenableFuture<*>) : AggregateFuture(*futures), ListenableFuture<Any?> {

    override fun addCallback(executor: Executor?, listener: CompletionListener): ListenableFuture<Any?> {
        val catching = waiter.value
        var isEmpty = false
        synchronized(catching) {
            // Zero covers both an empty input list and all inputs already finished; such a
            // listener is dispatched after the monitor is released.
            if (catching.remaining <= 0) {
                isEmpty = true
            } else {
                val walk = ExecutorCallback(executor, listener)
                catching.waiters.add(walk)
            }
        }
        if (isEmpty) {
            val entry = executor ?: CallbackFuture.mainExecutor

            entry.execute { listener.onComplete(this) }
        }

        return this
    }

    override fun addListener(listener: FutureListener): ListenableFuture<Any?> = addCallback(null, listener)

    val futures: List<ListenableFuture<*>>

    init {
        this.futures = if (futures.size == 0) {
            emptyList()
        } else {
            futures.asList()
        }
    }

    private val waiter: Lazy<CompletionWaiter> = lazy {
        CompletionWaiter(this@AllCompleteFuture)
    }
}
