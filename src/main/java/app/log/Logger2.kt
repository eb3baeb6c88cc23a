/*
 * The process-wide logging entry point. Each log, report or crash call wraps its work in a task
 * and posts it with postAndTrack to handler, whose looper runs on the background LFW_LLog thread
 * started when the object initialises. Tasks therefore run one at a time, in posting order, on
 * that thread, which is where LogEntryTask reads listeners and spamFilter and sets crashed. app
 * must be assigned before any log or report call, because reading the lateinit property earlier
 * throws. The short aliases at the end only forward to the main methods.
 */
package app.log

import logging.LogLevel
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import app.collections.MapHolder
import config.ConfigSource
import reporting.ErrorReporter
import app.futures.CallbackFuture
import app.futures.TaskFuture

import app.theme.DeferredColorTask
import app.util4.AppUtils2
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.llog.ReportedException
import pl.bralavia.funnyweather.support.LApplication

object Logger2 {

    @JvmField
    val listeners: ArrayList<LogListener> = ArrayList(3)

    @Volatile
    lateinit var app: BaseApplication

    var spamFilter: MapHolder? = null

    var crashed = false

    val thread: HandlerThread = HandlerThread("LFW_LLog",
            Process.THREAD_PRIORITY_BACKGROUND)
            .also { it.start() }

    @JvmField
    val handler: Handler = Handler(thread.looper)

    @JvmStatic
    fun reportException(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> {

        // Outside Lori mode every report goes through reportCrash, which always wraps t and
        // ignores appendCause.
        if (!app.isLoriMode) {

            return reportCrash(t)
        }

        var throwable = t
        if (appendCause) {
            throwable = ReportedException(true, t)
        }

        return AppUtils2.postAndTrack(handler, ExceptionReportTask(throwable, ExceptionReportTask.KIND_REPORT))
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String?, t: Throwable? = null): CallbackFuture<Unit> {
        return log(LogLevel.ERROR, tag, message, t)
    }

    @JvmStatic
    fun debug(tag: String?, message: String?) {
        // Debug entries are only queued when isDebugBuild holds; otherwise nothing is posted and
        // the call returns nothing.
        if (isDebugBuild) {
            log(LogLevel.DEBUG, tag, message)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String?, message: String?, t: Throwable? = null): CallbackFuture<Unit> {
        return log(LogLevel.WARN, tag, message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String?, message: String?, t: Exception? = null): CallbackFuture<Unit> {
        return log(LogLevel.INFO, tag, message, t)
    }

    @JvmStatic
    fun formatTag(tag: String?, sub: String?): String {
        // Example: ("Net", "retry") gives "Net: retry", and a null tag gives "null: retry".
        return "$tag: $sub"
    }

    @JvmStatic
    fun reportCrash(t: Throwable): CallbackFuture<Unit> {
        val reported = ReportedException(true, t)
        // Fails when the application has not been attached yet
        app
        return AppUtils2.postAndTrack(handler, ExceptionReportTask(reported, ExceptionReportTask.KIND_CRASH))
    }

    @JvmStatic
    fun reportAsync(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> {
        // Each call starts its own thread instead of using handler, and returns the controller's
        // future cast to CallbackFuture<Unit>.
        val controller = CallbackFuture.newController<Throwable?>()

        var throwable = t
        if (appendCause) {
            throwable = ReportedException(false, throwable)
        }

        kotlin.concurrent.thread(start = true, name = "LFW_LLog_reporter",
                block = { DeferredColorTask(controller, t as Any, throwable as Any, 2).invoke() })

        return controller.future as CallbackFuture<Unit>
    }

    @JvmStatic
    val isDebugBuild: Boolean
        get() {
            // True for the beta or internal build types, and also whenever app.prefsReady is set,
            // on any build.
            return (app as LApplication).buildType
                    .let { it != null && (it == "beta" || it == "internal") }
                    || app.prefsReady
        }

    @JvmStatic
    fun uncaughtException(thread: Thread, uncaught: Throwable): TaskFuture<Unit> {
        // Only the first of the report's futures is returned.
        return ErrorReporter.report(LogLevel.UNCAUGHT, "FATAL",
                "Uncaught exception on thread: " + thread.name, uncaught).futures[0] as TaskFuture<Unit>
    }

    // With suppress set, nothing is logged and an already completed future is returned
    @JvmStatic
    @JvmOverloads
    fun log(level: LogLevel,
            tag: String?,
            msg: String?,
            t: Throwable? = null,
            timestamp: Long = System.currentTimeMillis(),
            debounce: Boolean = false,
            suppress: Boolean = false): CallbackFuture<Unit> {

        // Waits if the LLOG config init is still pending. The timestamp default is taken at the
        // call, so an entry queued behind others keeps its call time.
        AsyncInitManager.awaitIfPending(ConfigSource.LLOG)
        // Fails when the application has not been attached yet
        app

        return if (suppress) {
            CallbackFuture.completed(Unit)
        } else {
            AppUtils2.postAndTrack(handler, LogEntryTask(level, tag, msg, t, timestamp, debounce))
        }
    }

    // Other names callers use for the entries above.

    @JvmStatic
    fun logException(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> = reportException(appendCause, t)

    @JvmStatic
    fun logThrowable(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> = reportException(appendCause, t)

    @JvmStatic
    fun softAssert(appendCause: Boolean, t: Throwable): CallbackFuture<Unit> = reportException(appendCause, t)

    @JvmStatic
    @JvmOverloads
    fun logWarn(tag: String?, message: String?, t: Throwable? = null): CallbackFuture<Unit> = warn(tag, message, t)

    @JvmStatic
    fun logDebug(tag: String?, message: String?) = debug(tag, message)

    @JvmStatic
    fun i(tag: String?, message: String?): CallbackFuture<Unit> = info(tag, message)

    @JvmStatic
    fun log(tag: String?, message: String?): CallbackFuture<Unit> = info(tag, message)

    @JvmStatic
    fun formatMessage(tag: String?, sub: String?): String = formatTag(tag, sub)
}
