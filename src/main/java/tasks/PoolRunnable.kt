package tasks

import android.os.Process
import pl.bralavia.funnyweather.TaskPriority

/**
 * Body of a pool thread: kind 1 gives the thread its pool's scheduling priority, then runs
 * [runnable]; any other kind runs it as is.
 */
class PoolRunnable(private val kind: Int, private val pool: TaskPriority, private val runnable: Runnable) : Runnable {
    override fun run() {
        if (kind == 1) {
            Process.setThreadPriority(pool.threadPriority)
        }
        runnable.run()
    }
}
