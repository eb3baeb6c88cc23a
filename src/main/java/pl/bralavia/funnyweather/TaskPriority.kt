package pl.bralavia.funnyweather

import android.os.Process
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/**
 * The app's background thread pools ("LFW_ThreadPools"). Each pool is both an [executor] for
 * plain tasks and a coroutine dispatcher, e.g. `scope.launch(TaskPriority.NORMAL) { ... }`.
 * Threads are named "<prefix>#<n>" by [LfwThreadFactory], numbered per pool.
 */
class TaskPriority private constructor(
    @JvmField val prefix: String,
    threads: Int,
    /** android.os.Process thread priority of the pool's threads. */
    @JvmField val threadPriority: Int,
) : ExecutorCoroutineDispatcher() {

    @JvmField
    val threadNumber = AtomicInteger(1)

    override val executor: ExecutorService = Executors.newFixedThreadPool(threads, LfwThreadFactory(this))

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.execute(block)
    }

    /** The pools live as long as the process. */
    override fun close() {
        throw UnsupportedOperationException("$prefix pool cannot be closed")
    }

    override fun toString(): String = "TaskPriority.$prefix"

    companion object {
        /** Short work that the user waits for. */
        @JvmField
        val URGENT = TaskPriority("URGENT", 2, Process.THREAD_PRIORITY_DEFAULT)

        /** Ordinary background work (sync, loading caches). */
        @JvmField
        val NORMAL = TaskPriority("NORMAL", 4, Process.THREAD_PRIORITY_BACKGROUND)
    }
}
