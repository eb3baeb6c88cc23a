package app.util

import java.util.Arrays

/**
 * Hash of a throwable's cause chain by message and stack trace (not by type), matching how
 * LogEntry compares throwables. Null hashes to 0.
 */
fun hashOf(throwable: Throwable?): Int {
    var hash = 0
    var current = throwable
    var depth = 0
    // Bounded, so a cyclic cause chain can't loop forever.
    while (current != null && depth++ < 64) {
        hash = 31 * hash + (current.message?.hashCode() ?: 0)
        hash = 31 * hash + Arrays.hashCode(current.stackTrace)
        current = current.cause
    }
    return hash
}
