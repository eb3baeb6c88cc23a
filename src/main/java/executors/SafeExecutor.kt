package executors

import android.util.Log
import java.util.concurrent.Executor

/**
 * Runs commands on [delegate]; an exception thrown by a command is logged instead of ending the
 * worker thread. [kind] names the tasks in the log (0: background event store work).
 */
class SafeExecutor(private val delegate: Executor, private val kind: Int) : Executor {

    override fun execute(command: Runnable) {
        delegate.execute {
            try {
                command.run()
            } catch (e: Exception) {
                Log.e("SafeExecutor", "Background execution failure (kind $kind).", e)
            }
        }
    }
}
