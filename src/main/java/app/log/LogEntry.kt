/*
 * Holds one log record (level, tag, message and optional throwable) with value equality, in which
 * throwables match by message and stack trace along their whole cause chain.
 */
package app.log

import logging.LogLevel
import app.util.hashOf
import java.util.Arrays

class LogEntry(
        @JvmField val lvl: LogLevel,
        @JvmField val tag: String?,
        @JvmField val message: String?,
        @JvmField val throwable: Throwable?) {

    override fun equals(other: Any?): Boolean {
        if (other is LogEntry) {
            // Levels are compared by identity, not by equals.
            if (other.lvl === lvl &&
                    other.tag == tag &&
                    other.message == message) {
                // Walk both cause chains; they match when every level has the same
                // message and stack trace and both end together.
                var otherThrowable = other.throwable
                var ownThrowable = throwable
                while (otherThrowable != null) {
                    if (ownThrowable == null ||
                            ownThrowable.message != otherThrowable.message ||
                            !Arrays.equals(otherThrowable.stackTrace, ownThrowable.stackTrace)) {
                        return false
                    }
                    otherThrowable = otherThrowable.cause
                    ownThrowable = ownThrowable.cause
                }
                // Reached once the other chain ends; equal only if this chain ends at the same
                // depth.
                return ownThrowable == null
            }
        }

        return false
    }

    /**
     * Uses the usual 17/31 scheme; equal entries get equal hashes only if hashOf agrees with the
     * chain comparison in equals.
     */
    override fun hashCode(): Int {
        var hash = 17
        hash = 31 * hash + lvl.hashCode()
        hash = 31 * hash + (tag?.hashCode() ?: 0)
        hash = 31 * hash + (message?.hashCode() ?: 0)
        hash = 31 * hash + hashOf(throwable)

        return hash
    }

    override fun toString(): String =
        "LogEntry(lvl=$lvl, tag=$tag, msg=$message, thr=$throwable)"

}
