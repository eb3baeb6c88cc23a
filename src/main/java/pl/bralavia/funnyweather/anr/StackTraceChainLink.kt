package pl.bralavia.funnyweather.anr

import pl.bralavia.funnyweather.llog.utils.ThreadBusyException

open class StackTraceChainLink(
    /**
     * nazwa wątku, dla którego obsługiwane jest ANR
     */
    val threadTitle: String,

    /**
     * Ślad stosu tego [ThreadBusyException]
     */
    val trace: Array<StackTraceElement>,

    cause: StackTraceChainLink?
) : ThreadBusyException(threadTitle, cause) {
    /**
     * Replaces the trace captured at construction with the given one, so reports show the watched
     * thread's stack.
     */
    init {
        stackTrace = trace
    }
}
