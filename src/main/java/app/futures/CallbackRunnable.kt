/*
 * Runs a listener against its future as an executor task.
 */
package app.futures

class CallbackRunnable(
    private val callback: CompletionListener,
    private val future: CallbackFuture<*>
) : Runnable {
    override fun run() {
        callback.onComplete(future)
    }
}
