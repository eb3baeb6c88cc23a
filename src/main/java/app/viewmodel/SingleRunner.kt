package app.viewmodel

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] one at a time: [execute] while a run is active joins that run instead of starting
 * another. [job] is the current (or last) run, e.g. to cancel it.
 */
class SingleRunner<A>(private val block: suspend (A) -> Unit) {
    @Volatile
    var job: Job? = null
        private set

    suspend fun execute(arg: A) {
        coroutineScope {
            val run = synchronized(this@SingleRunner) {
                job?.takeIf { it.isActive } ?: launch { block(arg) }.also { job = it }
            }
            run.join()
        }
    }
}
