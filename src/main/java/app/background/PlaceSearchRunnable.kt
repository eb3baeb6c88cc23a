package app.background

import app.futures.CallbackFuture
import app.futures.CompletionListener
import app.util4.BackgroundExecutor
import callables.DispatchCallable
import pl.bralavia.funnyweather.LocationFetchCallback
import pl.bralavia.funnyweather.support.PlaceSearchCallback

/**
 * Searches the place picker's submitted query by name on the picker's executor ([target]); the
 * place found, or null, reaches the [first] callback's picker on the main thread through
 * LocationFetchCallback. [second] is the query.
 */
class PlaceSearchRunnable(private val target: Any?, private val first: Any?, private val second: Any?) : Runnable {

    override fun run() {
        val executor = target as BackgroundExecutor
        val holder = first as PlaceSearchCallback
        val param = second as String
        val shutdown = executor.executor.isShutdown
        // Once the executor is shut down, nothing is created or submitted.
        if (!shutdown) {
            val work = DispatchCallable(3, holder, param)
            val callback = LocationFetchCallback(holder)
            if (shutdown) {
                val listeners = arrayOf<CompletionListener?>(callback)
                val future = CallbackFuture<Any?>(true)
                val listener = listeners[0]
                if (listener != null) {
                    future.addListener(listener)
                }
                future.cancel(false)
            } else {
                val ctrl = CallbackFuture.newCompleter<Any?>(true).also { it.future.addCallback(BackgroundExecutor.mainThreadExecutor, callback) }
                val task = NamedWorkRunnable(ctrl, "CustomLocationFetcher", work)
                // The task is recorded in running before it is submitted, so an entry
                // exists by the time the task can start.
                executor.tasks.put(task, ctrl.future as CallbackFuture)
                executor.executor.submit(task)
            }
        }
    }
}
