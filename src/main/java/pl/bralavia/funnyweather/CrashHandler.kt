package pl.bralavia.funnyweather

import app.log.Logger2

/** Records an uncaught exception in the crash log, then hands it to [previous] (the platform's handler). */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            Logger2.reportCrash(throwable)
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        /** For threads without their own handler. */
        @JvmField
        val fallback = CrashHandler(Thread.getDefaultUncaughtExceptionHandler())
    }
}
