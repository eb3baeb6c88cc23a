package app.work

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Static helpers for starting coroutines, usable from Java and Kotlin alike. */
object CoroutineLauncher {

    /** Starts [block] in [scope]; a null context adds nothing to the scope's context. */
    @JvmStatic
    @JvmOverloads
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.DEFAULT, block)

    @JvmStatic
    @JvmOverloads
    fun <T> async(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        block: suspend CoroutineScope.() -> T,
    ): Deferred<T> = scope.async(context ?: EmptyCoroutineContext, CoroutineStart.DEFAULT, block)

    @JvmStatic
    @JvmOverloads
    fun <T> startAsync(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        block: suspend CoroutineScope.() -> T,
    ): Deferred<T> = async(scope, context, block)

    /** Runs [block] in [context] and returns its result, suspending the caller meanwhile. */
    suspend fun <T> switchContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        withContext(context, block)

    /** Throws CancellationException when the job of [context] is no longer active. */
    @JvmStatic
    fun checkActive(context: CoroutineContext) {
        context.ensureActive()
    }

    @JvmStatic
    fun <T> create(): CompletableDeferred<T> = CompletableDeferred()

    @JvmStatic
    fun <T> newDeferred(): CompletableDeferred<T> = CompletableDeferred()

    /** Suspends until the next animation frame on the main thread. */
    suspend fun awaitFrame(): Long = kotlinx.coroutines.android.awaitFrame()
}
