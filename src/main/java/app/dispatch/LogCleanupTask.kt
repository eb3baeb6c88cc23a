package app.dispatch

import app.futures.DatabaseRef
import app.log.LogFile
import app.log.Logger2

/**
 * Log-thread job of the periodic cleanup: trims every log file listener and completes [ctrl] with
 * the bytes freed in all. Listeners without a file have nothing to trim and are skipped; a failed
 * trim (negative result) frees nothing.
 */
class LogCleanupTask(private val ctrl: DatabaseRef<Long>) : Runnable {

    override fun run() {
        var freed = 0L
        for (logTarget in Logger2.listeners) {
            if (logTarget !is LogFile) {
                continue
            }
            val saved = logTarget.rotate()
            if (saved > 0) {
                freed += saved
            }
        }
        ctrl.complete(freed)
    }
}
