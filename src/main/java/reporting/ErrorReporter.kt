package reporting

import android.content.Context
import app.futures.CallbackFuture
import app.futures.await
import kotlinx.coroutines.withTimeoutOrNull
import app.log.Logger2
import logging.LogLevel
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.support.LApplication

/** Futures of one report: the log entry first, then the crash report when one was sent. */
class ReportFutures(@JvmField val futures: List<CallbackFuture<Unit>>) {
    /** Waits until the entry is logged and, if sent, reported; a failure throws ExecutionException. */
    fun get() {
        for (future in futures) future.get()
    }

    /** Suspends until the entry is logged and, if sent, reported; a failure is thrown. */
    suspend fun join() {
        for (future in futures) future.await()
    }

    /** Like [join], but gives up after 1024 ms; returns whether everything finished in time. */
    suspend fun awaitWithTimeout(): Boolean = withTimeoutOrNull(1024L) { join() } != null
}

/**
 * Static entry point for logging problems. Every entry goes to [Logger2] at its level; levels
 * marked as reported (or a forced call) are also sent to the crash reporter as a non-fatal error
 * whose severity is the level.
 */
object ErrorReporter {

    @JvmStatic
    @JvmOverloads
    fun report(
        severity: LogLevel,
        tag: String?,
        message: String?,
        cause: Throwable? = null,
        force: Boolean = false,
    ): ReportFutures {
        val logged = Logger2.log(severity, tag, message, cause)
        if (!force && !severity.reported) {
            return ReportFutures(listOf(logged))
        }
        val error = LRuntimeException("$tag: $message", cause, severity)
        return ReportFutures(listOf(logged, Logger2.reportException(false, error)))
    }

    /** Reports a throwable on its own; it is wrapped so the report names it as a bug. */
    @JvmStatic
    fun report(t: Throwable): CallbackFuture<Unit> = Logger2.reportException(true, t)

    @JvmStatic
    fun report(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> =
        Logger2.reportException(appendCause, t)

    /** Reports a failed operation named by [what] (e.g. a method name) as a bug. */
    @JvmStatic
    fun report(what: String, t: Throwable): ReportFutures = report(LogLevel.BUG, what, t.message, t)

    @JvmStatic
    fun reportError(t: Throwable): CallbackFuture<Unit> = Logger2.reportException(true, t)

    @JvmStatic
    fun log(t: Throwable): CallbackFuture<Unit> = Logger2.reportException(true, t)

    // The names below are the same entry as report(severity, tag, message, cause, force).

    @JvmStatic
    @JvmOverloads
    fun log(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null, force: Boolean = false) =
        report(severity, tag, message, cause, force)

    @JvmStatic
    @JvmOverloads
    fun report2(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun reportError(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun reportException(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun reportFailure(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun reportIssue(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun reportProblem(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun reportMessage(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun logError(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun logException(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun e(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun w(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    @JvmStatic
    @JvmOverloads
    fun v(severity: LogLevel, tag: String?, message: String?, cause: Throwable? = null) =
        report(severity, tag, message, cause)

    // The application the logger was attached to; callers use it as the app-wide context.

    @JvmStatic
    fun application(): LApplication = Logger2.app as LApplication

    @JvmStatic
    fun getApplication(): LApplication = application()

    @JvmStatic
    fun app(): LApplication = application()

    @JvmStatic
    fun getApp(): LApplication = application()

    @JvmStatic
    fun appContext(): Context = application()
}

/** Kotlin name used by some callers for the same reporter. */
typealias Reporter = ErrorReporter
typealias AppCore = ErrorReporter

fun reportException(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> =
    Logger2.reportException(appendCause, t)
