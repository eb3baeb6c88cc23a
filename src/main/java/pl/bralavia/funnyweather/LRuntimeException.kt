/*
 * Runtime exception that carries a log severity: the message constructor uses the given level, or
 * BUG when none is passed, and the wrapping constructor always uses BUG.
 */
package pl.bralavia.funnyweather

import logging.LogLevel

open class LRuntimeException : RuntimeException {
    companion object {
        @JvmField
        val defaultSeverity = LogLevel.BUG
    }

    val severity: LogLevel
        get() = definedSeverity

    private val definedSeverity: LogLevel

    constructor(msg: String?, cause: Throwable? = null, severity: LogLevel? = null) : super(
        msg,
        cause
    ) {
        this.definedSeverity = severity ?: defaultSeverity
    }

    constructor(e: RuntimeException?, msg: String?) : super(msg, e) {
        this.definedSeverity = defaultSeverity
    }
}
