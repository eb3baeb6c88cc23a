/*
 * Firebase component factory that looks up one of four qualified executors (blocking, UI,
 * lightweight or background) in the component container. It wraps the executor as a coroutine
 * dispatcher, returned as Any?. The kind given to the constructor picks the executor, and the
 * companion keeps one shared instance per kind.
 */
package app.timestamps

import com.google.firebase.annotations.concurrent.Background as BackgroundExecutorTag
import com.google.firebase.annotations.concurrent.Blocking as BlockingExecutorTag
import com.google.firebase.annotations.concurrent.Lightweight as LiteExecutorTag
import com.google.firebase.annotations.concurrent.UiThread as UiExecutorTag
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import kotlinx.coroutines.asCoroutineDispatcher as asDispatcher
import java.util.concurrent.Executor

class ExecutorFactory(val kind: Int) : ComponentFactory<Any?> {
    override fun create(container: ComponentContainer): Any? {
        // Kind 0 selects the blocking executor, 1 the UI executor and 2 the lightweight one. Every
        // other value falls to background, so both 3 and 7 resolve there. The chosen executor is
        // converted by asCoroutineDispatcher only after the when has picked it.
        return when (kind) {
            0 -> {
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

    /**
     * The shared instances use the same codes that create checks: blocking 0, ui 1, lite 2,
     * background 3.
     */
    companion object {
        val background: ExecutorFactory = ExecutorFactory(3)
        val blocking: ExecutorFactory = ExecutorFactory(0)
        val lite: ExecutorFactory = ExecutorFactory(2)
        val ui: ExecutorFactory = ExecutorFactory(1)
    }
}
