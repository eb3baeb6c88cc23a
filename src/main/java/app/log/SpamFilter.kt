package app.log

/** Repeats of one log entry within the current window (see LogEntryTask). */
class SpamCounter {
    /** Repeats counted in this window; -1 until the entry's first occurrence was logged. */
    var count: Int = -1

    /** SystemClock.elapsedRealtime when the window began. */
    var windowStart: Long = 0L
}

/** The entry is logged. */
object LogAllowed

/** The entry is a repeat inside the window and is only counted. */
object LogSuppressed

/** The window ended after [count] counted repeats; a notice is logged before the entry. */
class LogSpamEnded(val count: Int)
