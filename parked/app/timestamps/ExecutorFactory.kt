package app.timestamps

import components.ComponentFactory
import components.Qualified
import coroutines.asDispatcher
import executors.BackgroundExecutorTag
import executors.BlockingExecutorTag
import executors.LiteExecutorTag
import executors.UiExecutorTag
import holders.AppUpdateHolder
import java.util.concurrent.Executor

/**
 * kind 0 is blocking, 1 is UI, 2 is lite, and any other value falls back to background. The result
 * is a dispatcher wrapping the executor, not the Executor itself.
 */
class ExecutorFactory(val kind: Int) : ComponentFactory {
    override fun create(container: AppUpdateHolder): Any? {
        return when (kind) {
            0 -> {
                // The cast throws ClassCastException if the container returns something other than
                // an Executor for this qualifier.
                container.get(Qualified(BlockingExecutorTag::class.java, Executor::class.java)) as Executor
            }

            1 -> {
                container.get(Qualified(UiExecutorTag::class.java, Executor::class.java)) as Executor
            }

            2 -> {
                container.get(Qualified(LiteExecutorTag::class.java, Executor::class.java)) as Executor
            }

            else -> {
                container.get(Qualified(BackgroundExecutorTag::class.java, Executor::class.java)) as Executor
            }
        }.asDispatcher()
    }

    companion object {
        /**
         * These shared instances fix the kind codes, so callers need not pass raw numbers.
         */
        val background: ExecutorFactory = ExecutorFactory(3)
        val blocking: ExecutorFactory = ExecutorFactory(0)
        val lite: ExecutorFactory = ExecutorFactory(2)
        val ui: ExecutorFactory = ExecutorFactory(1)
    }
}
