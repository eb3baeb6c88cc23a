/*
 * An exception for a thread that stayed busy past a timeout. It takes the chain link's captured
 * stack trace when one exists, then finds where the app's own frames sit in that trace.
 */
package pl.bralavia.funnyweather.anr

import pl.bralavia.funnyweather.llog.utils.ThreadBusyException

class AnrException(
        val threadName: String?,
        timeoutMs: Int,
        chainLink: StackTraceChainLink?
): ThreadBusyException("Thread ${chainLink?.threadTitle} didn't respond after ${timeoutMs}ms", chainLink?.cause) {

    val firstAppElement: StackTraceElement?
    val lastAppElement: StackTraceElement?
    val callerElement: StackTraceElement?

    init {
        var firstAppElement: StackTraceElement? = null
        var lastAppElement: StackTraceElement? = null
        var callerElement: StackTraceElement? = null

        // When there is no link or trace, the exception's own stack trace is scanned instead.
        val stackTrace = chainLink?.trace?.also(this::setStackTrace) ?: this.stackTrace

        // The scan runs from the last index down to 0. For a five-frame trace with pl.bralavia
        // frames at 1 and 3, first becomes frame 3, last becomes frame 1, and caller becomes frame
        // 0. A match at index 0 leaves caller unchanged.
        stackTrace.indices.reversed().forEach { index ->
            val it = stackTrace[index]
            val className = it.className

            val isInteresting = className != null && className.startsWith("pl.bralavia")
            if (isInteresting) {
                if (firstAppElement == null)
                    firstAppElement = it

                if (index > 0)
                    callerElement = stackTrace[index - 1]
                lastAppElement = it
            }
        }

        this.firstAppElement = firstAppElement
        this.lastAppElement = lastAppElement
        this.callerElement = callerElement
    }
}
