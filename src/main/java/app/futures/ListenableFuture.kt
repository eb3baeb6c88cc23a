package app.futures

import java.util.concurrent.Executor

/** A [TaskFuture] that calls listeners when it finishes. */
interface ListenableFuture<T> : TaskFuture<T> {

    /** Runs [listener] on [executor] (the main thread when null) once this future finishes. */
    fun addCallback(executor: Executor?, listener: CompletionListener): ListenableFuture<T>

    /** As [addCallback] on the main thread. */
    fun addListener(listener: FutureListener): ListenableFuture<T> = addCallback(null, listener)
}
