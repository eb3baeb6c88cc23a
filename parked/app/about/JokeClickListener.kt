/*
 * Turns a completion callback into the outcome of a Play services TaskCompletionSource: a failure
 * becomes the task's exception and success becomes the stored TaskResult. When dataEmpty is set,
 * success first starts a worker thread over the license instance and blocks up to two seconds on a
 * latch shared with it.
 */
package app.about

import app.background.BackgroundExecutor
import app.background.TaskResult
import app.callback.CompletionListener
import app.futures.IndexedRunnable
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Completion of a license task. The about screen's tap counter that shared this class is
 * JokesUnlockClickListener.
 */
class JokeClickListener : CompletionListener {
    /**
     * Fields are typed Any? but only the typed constructor fills them, so the casts in onComplete
     * hold.
     */
    @JvmField
    val lInstance: Any?
    @JvmField
    val gmsTask: Any?
    @JvmField
    val dataEmpty: Boolean
    @JvmField
    val callback: Any?

    constructor(
        lInstance: ApacheLicense,
        gmsTask: TaskCompletionSource<TaskResult>,
        dataEmpty: Boolean,
        callback: TaskResult,
    ) {
        this.lInstance = lInstance
        this.gmsTask = gmsTask
        this.dataEmpty = dataEmpty
        this.callback = callback
    }

    override fun onComplete(task: Exception?) {
        val lInstance = lInstance as ApacheLicense
        val gmsTask = gmsTask as TaskCompletionSource<TaskResult>
            // The trySet calls leave an already completed task unchanged instead of throwing.
            if(task != null) {
            gmsTask.trySetException(task)
        }
        else {
            if(dataEmpty) {
                val latch = CountDownLatch(1)
                val t = Thread(IndexedRunnable(5, lInstance, latch))
                t.start()
                // Reading the shared executor makes sure its holder is initialised.
                val service = BackgroundExecutor.service
                var interrupted = false
                try {
                    // Waits up to two seconds, resuming the wait after interruptions.
                    var timeout = TimeUnit.SECONDS.toNanos(2L)
                    val deadline = System.nanoTime() + timeout
                    while (true) {
                        try {
                            // On timeout await returns false, so the loop ends and the result is
                            // set even if the latch was never counted down.
                            latch.await(timeout, TimeUnit.NANOSECONDS)
                            break
                        } catch (e: InterruptedException) {
                            interrupted = true
                        }
                        timeout = deadline - System.nanoTime()
                    }
                } finally {
                    // Restores the interrupt status swallowed inside the loop.
                    if (interrupted) Thread.currentThread().interrupt()
                }
            }
            gmsTask.trySetResult(callback as TaskResult)
        }
    }
}
