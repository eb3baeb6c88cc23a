package app.work

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

object ScopeUtils {

    /** A scope over [context]; a Job is added when the context has none, so it can be cancelled. */
    @JvmStatic
    fun create(context: CoroutineContext): CoroutineScope =
        CoroutineScope(if (context[Job] != null) context else context + Job())

    @JvmStatic
    fun scopeOf(context: CoroutineContext): CoroutineScope = create(context)

    @JvmStatic
    fun cancel(scope: CoroutineScope) {
        scope.cancel()
    }

    /** Runs [block] in a child scope and returns once it and all coroutines it started are done. */
    suspend fun <T> runInScope(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
}
