/*
 * A base for listeners that turn each entry into one formatted, censored text line and hand it to
 * output.
 */
package app.log

import logging.LogLevel
import android.os.Handler
import android.util.Log
import app.throwables.ThrowableUtils
import app.util4.AppUtils
import pl.bralavia.funnyweather.llog.utils.LogCensorship

abstract class LogSink : LogListener {

    final override fun log(level: LogLevel, timestamp: Long, tag: String?,
                     message: String?, throwable: Throwable?) {

        // A null message prints as empty text, while a null tag prints as null in the tag
        // position.
        val msg = message ?: ""
        val ts = AppUtils.formatLogTimestamp(timestamp, null)

        // Very long cause chains are summarised instead of printing the whole trace
        val stackTrace = throwable?.let {
            val causeCount = ThrowableUtils.causeChain(it).size
            // A throwable adds its stack trace on a new line. With more than 8 causes it adds a
            // one-line summary instead, such as "Too many causes (9)".
            val trace = if (causeCount > 8) {
                "Too many causes ($causeCount) of throwable: ${it.javaClass.name}: ${it.message}"
            } else {
                Log.getStackTraceString(it)
            }
            "\n$trace"
        } ?: ""

        output(LogCensorship.censorMessage("$ts ${level.letter}/$tag: $msg$stackTrace"))
    }

    @Suppress("unused")
    override fun onHandlerReady(llogHandler: Handler) { }

    abstract fun output(message: String?)

    override fun compareTo(other: LogListener): Int {
        return super.compareTo(other)
    }
}
