package app.log

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.LogLevel
import pl.bralavia.funnyweather.llog.utils.LogCensorship

/**
 * Runs on the log thread for Logger2.reportException (lori mode, [KIND_REPORT]) and
 * Logger2.reportCrash ([KIND_CRASH]). The throwable is censored first. A report is also logged
 * locally as a BUG entry; both then go to the crash reporter as a non-fatal, when crash reporting
 * is on (the app then holds a crash logger).
 */
class ExceptionReportTask(private val throwable: Throwable, private val kind: Int) : Runnable {

    override fun run() {
        val censored = LogCensorship.censor(throwable)
        if (kind == KIND_REPORT) {
            Logger2.log(LogLevel.BUG, "LLog", censored.message, censored)
        }
        try {
            if (Logger2.app.crashLogger != null && FirebaseApp.getApps(Logger2.app).isNotEmpty()) {
                FirebaseCrashlytics.getInstance().recordException(censored)
            }
        } catch (e: RuntimeException) {
            // The crash reporter failing must not take the log thread down.
        }
    }

    companion object {
        const val KIND_REPORT = 9
        const val KIND_CRASH = 10
    }
}
