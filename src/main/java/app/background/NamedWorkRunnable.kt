package app.background

import app.futures.DatabaseRef
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

/**
 * Runs [work] on the executor's thread and completes [ctrl] with its result. While the work runs,
 * the thread name gets a suffix, e.g. "pool-1" with name "sync" becomes "pool-1%WORK: sync".
 */
class NamedWorkRunnable(
    private val ctrl: DatabaseRef<Any?>,
    private val name: String?,
    private val work: Callable<*>
) : Runnable {

    override fun run() {
        // Work that is already cancelled never runs; start() also records this thread as the
        // runner until the result is set.
        if (!ctrl.start()) {
            return
        }
        val currentThread = Thread.currentThread()
        val c = currentThread.name
        currentThread.name = c + "%WORK: " + name
        try {
            ctrl.complete(work.call())
        } catch (e: java.lang.Exception) {
            // Any exception from the work is stored wrapped in an ExecutionException instead of
            // escaping the pool thread.
            ctrl.setException(ExecutionException(e))
        } finally {
            // Restored even when the work throws.
            currentThread.name = c
        }
    }
}
