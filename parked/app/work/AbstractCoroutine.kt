/*
 * Base for coroutines that are also Fetcher jobs. At construction the instance links to the parent
 * job found in its context, then serves as the body's own continuation. start launches the body in
 * one of four ways. Every resumption goes through resumeWith, which calls tryComplete and then
 * afterResume, unless the job is still waiting for children. onCompletion turns the final state
 * into onCancelled for a Failure or onCompleted for a value; subclasses override those hooks.
 */
package app.work

import internals.ThreadContexts
import kotlinx.coroutines.CompletionHandlerException
import starters.CancellableStart
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

public abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    active: Boolean,
) : Fetcher(active), Continuation<T>, CoroutineScope {

    init {
        // This runs before combinedContext is built, so the parent link already exists when the
        // body's context is formed. A context with no JobKey element passes null here.
        attachToParent(parentContext[JobKey.KEY] as JobHandle?)
    }

    @JvmField
    public val combinedContext: CoroutineContext = parentContext + this

    public final override val context: CoroutineContext get() = combinedContext

    public final override fun scopeContext(): CoroutineContext = combinedContext

    public final override fun cancelledMessage(): String = javaClass.simpleName + " was cancelled"

    public final override fun handleCompletionException(e: CompletionHandlerException) {
        ThreadContextUtils.handleException(combinedContext, e)
    }

    public final override fun onCompletion(state: Any?) {
        if (state is Failure) {
            // handled is true when the Failure's flag, read through its atomic updater, is
            // nonzero.
            onCancelled(Failure.handledUpdater.get(state) != 0, state.cause)
        } else {
            @Suppress("UNCHECKED_CAST")
            onCompleted(state as T)
        }
    }

    public open fun onCancelled(handled: Boolean, cause: Throwable) {}
    public open fun onCompleted(value: T) {}

    public fun start(mode: StartMode, receiver: AbstractCoroutine<*>, function: suspend AbstractCoroutine<*>.() -> T) {
        // The mode is handled by its ordinal: 0 dispatched start, 1 nothing is started,
        // 2 start through the interceptor, 3 run here until the first suspension.
        when (mode.ordinal) {
            0 -> CancellableStart.start(function, receiver, this)
            1 -> {}
            2 -> function.createCoroutineUnintercepted(receiver, this).intercepted().resumeWith(Result.success(Unit))
            3 -> {
                val value = try {
                    val context = combinedContext
                    // Thread context elements are installed only for the direct call. The finally
                    // block restores the old values even when the body throws.
                    val oldValue = ThreadContexts.update(context, null)
                    try {
                        @Suppress("UNCHECKED_CAST")
                        (function as Function2<AbstractCoroutine<*>, Continuation<T>, Any?>).invoke(receiver, this)
                    } finally {
                        ThreadContexts.restore(context, oldValue)
                    }
                } catch (e: Throwable) {
                    // An exception thrown before the first suspension completes the coroutine as
                    // failed instead of escaping from start.
                    resumeWith(Result.failure(e))
                    return
                }
                // COROUTINE_SUSPENDED means the body will resume this continuation later. Any
                // other value is the finished result.
                if (value !== COROUTINE_SUSPENDED) {
                    @Suppress("UNCHECKED_CAST")
                    resumeWith(Result.success(value as T))
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    public final override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        val state = tryComplete(if (exception != null) Failure(false, exception) else result.getOrNull())
        // While children are still running, completion is deferred and afterResume is not called
        // yet.
        if (state === CoroutineLauncher.COMPLETING_WAITING_CHILDREN) {
            return
        }
        afterResume(state)
    }

}
