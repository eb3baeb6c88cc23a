/*
 * Adapts Executor to LocaleHelper submission, running each command under the given priority and
 * tag.
 */
package pl.bralavia.funnyweather

import java.util.concurrent.Executor

class QueueExecutor(private val target: TaskPriority, private val tag: String) : Executor {
    override fun execute(command: Runnable) {
        LocaleHelper.submitTask(target, tag) { command.run() }
    }
}
