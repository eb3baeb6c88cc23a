package app.log

import android.os.Handler
import logging.LogLevel

/**
 * Receives every LLog entry, on the log thread. Listeners order by [getMinLevel], the lowest
 * [LogLevel] ordinal they care about.
 */
interface LogListener : Comparable<LogListener> {

    fun log(level: LogLevel, timestamp: Long, tag: String?, message: String?, throwable: Throwable?)

    /** Called once with the log thread's handler, before entries arrive. */
    fun onHandlerReady(llogHandler: Handler) {}

    fun getMinLevel(): Int = 0

    override fun compareTo(other: LogListener): Int = getMinLevel().compareTo(other.getMinLevel())
}
