package app.dispatch

import app.log.LogListener
import app.log.Logger2

/**
 * Log-thread job that adds [logTarget] to the LLog listeners. The list is sorted after every add,
 * so listeners keep their order. The listener is attached only once it is in the list.
 */
class LogListenerRegistration(private val logTarget: LogListener) : Runnable {

    override fun run() {
        val targets = Logger2.listeners
        targets.add(logTarget)
        targets.sort()
        logTarget.onHandlerReady(Logger2.handler)
    }
}
