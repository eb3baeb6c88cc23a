/*
 * Delivers one log entry to every listener in Logger2, and runs as a Runnable posted to Logger2's
 * handler. It first records an uncaught crash or drops an ANR entry that comes after one, then
 * waits for the logging config. When debounce is set, it applies a per-entry spam counter kept in
 * Logger2.spamFilter. Finally it censors the message and throwable before the listeners receive
 * them.
 */
package app.log

import logging.LogLevel
import android.os.SystemClock
import app.collections.MapHolder
import config.ConfigSource
import kotlin.NoWhenBranchMatchedException
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.llog.utils.LogCensorship

class LogEntryTask(
        val level: LogLevel,
        val tag: String?,
        val message: String?,
        val throwable: Throwable?,
        val timestamp: Long,
        val debounce: Boolean) : Runnable {

    override fun run() {
        val logLevel = level

        // Once an UNCAUGHT entry has run, every later ANR entry is dropped before it reaches any
        // listener.
        if (logLevel === LogLevel.UNCAUGHT) {
            Logger2.crashed = true
        } else if (Logger2.crashed && logLevel === LogLevel.ANR) {
            return
        }

        AsyncInitManager.awaitBlockingEntry(ConfigSource.LLOG)

        if (debounce) {
            // Identical entries repeated within a minute are counted instead of logged
            var filter = Logger2.spamFilter

            if (filter == null) {
                filter = MapHolder(1)
                Logger2.spamFilter = filter
            }

            val counters = filter.map
            // Counters are keyed by a LogEntry built from level, tag, message and throwable. Once
            // 128 or more are tracked, the holder is cleared before this lookup, so those counts
            // start over.
            if (counters.size >= 128) {
                filter.clear()
            }

            val entry = LogEntry(logLevel, tag, message, throwable)

            var counter = counters.get(entry) as SpamCounter?
            if (counter == null) {
                // A new counter starts at -1, so the first occurrence is logged and leaves the
                // count at 0. Its minute window is measured from when the counter is created.
                counter = SpamCounter()
                counter.count = -1
                counter.windowStart = SystemClock.elapsedRealtime()
                counters.put(entry, counter)
            }

            val count = counter.count
            val decision: Any
            // Example: the first entry at 0s is logged, and repeats at 10s and 20s are suppressed
            // with a count of 2. At 70s the window restarts, a notice for 2 entries goes out, and
            // that entry is also logged.
            if (count < 0) {
                counter.count = count + 1
                decision = LogAllowed
            } else {
                val now = SystemClock.elapsedRealtime()
                if (now - counter.windowStart < 60000L) {
                    counter.count++
                    decision = LogSuppressed
                } else {
                    counter.windowStart = now
                    val filtered = counter.count
                    if (filtered != 0) {
                        val ended = LogSpamEnded(filtered)
                        counter.count = 0
                        decision = ended
                    } else {
                        decision = LogAllowed
                    }
                }
            }

            if (decision is LogSuppressed) {
                return
            }

            if (decision != LogAllowed) {
                if (decision !is LogSpamEnded) {
                    throw NoWhenBranchMatchedException()
                }
                // The notice goes to the listeners uncensored and ahead of the entry itself, which
                // still falls through to the normal delivery below.
                val notice = "<LLog>: Filtered log spam with identical ${decision.count} entries"
                for (listener in Logger2.listeners) {
                    listener.log(logLevel, timestamp, tag, notice, null)
                }
            }
        }

        val censored = LogCensorship.censorMessage(message)
        val censoredThrowable = if (throwable != null) LogCensorship.censor(throwable) else null

        for (listener in Logger2.listeners) {
            listener.log(logLevel, timestamp, tag, censored, censoredThrowable)
        }
    }
}
