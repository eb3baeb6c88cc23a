package queue

import app.log.LogSink
import app.log.Logger2

/**
 * Forwards LLog lines to the crash reporter's log ([crashLogger]), so crash reports carry the
 * lines logged before them. Lines logged while no crash logger is set (reporting off, or not yet
 * on) are kept, the last [BACKLOG_SIZE] of them, and sent once one is set.
 */
object TaskQueue : LogSink() {

    private const val BACKLOG_SIZE = 64

    @Volatile
    @JvmStatic
    var crashLogger: ((String) -> Unit)? = null

    /** Only touched on the log thread. */
    private val backlog = ArrayDeque<String>()

    /** Registers the queue as a log listener; run on the log thread. */
    @JvmStatic
    fun start() {
        if (this !in Logger2.listeners) {
            Logger2.listeners.add(this)
        }
    }

    override fun output(message: String?) {
        if (message == null) return
        val logger = crashLogger
        if (logger == null) {
            if (backlog.size == BACKLOG_SIZE) backlog.removeFirst()
            backlog.addLast(message)
            return
        }
        while (backlog.isNotEmpty()) {
            logger(backlog.removeFirst())
        }
        logger(message)
    }
}
