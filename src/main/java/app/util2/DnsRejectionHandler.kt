/*
 * When the DNS pool refuses a task, logs a non-fatal saturation report and runs the task on the
 * calling thread.
 */
package app.util2

import app.log.Logger2
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

internal class DnsRejectionHandler : RejectedExecutionHandler {
    override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {

        Logger2.reportException(false, RejectedExecutionException("Downloader: DnsWorkers saturated"))

        // just execute task in current thread
        if (!executor.isShutdown) {
            // A shut-down executor drops the task, so its waiting lookup ends at the resolver
            // timeout.
            runnable.run()
        }
    }
}
