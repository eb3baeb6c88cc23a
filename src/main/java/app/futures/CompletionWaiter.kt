/*
 * Counts down completions of an AllCompleteFuture's inputs, subscribing inline to each. At zero,
 * it dispatches every queued waiter to its executor.
 */
package app.futures

import java.util.concurrent.Executor

class CompletionWaiter(val list: AllCompleteFuture) : CompletionListener {

    val waiters: MutableList<ExecutorCallback> = ArrayList(1)
    var remaining: Int
    val executor = Executor {
        it.run()
    }

    init {
        remaining = list.futures.size
        for (fut in list.futures) {
            fut.addCallback(executor, this)
        }
    }

    override fun onComplete(future: ListenableFuture<*>) {
        synchronized(this) {
            // Pre-decrement: with 3 inputs, the third call reaches 0 and dispatches.
            if (--remaining > 0) {
                return
            }
            for (walk in waiters) {
                val executor = walk.executor ?: CallbackFuture.mainExecutor
                executor.execute { walk.callback.onComplete(list) }
            }
        }
    }
}
