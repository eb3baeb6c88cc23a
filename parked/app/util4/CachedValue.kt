package app.util4

import app.work.CompletableFactory
import app.work.CompletableResult
import sync.LockFactory
import java.util.concurrent.CancellationException

/**
 * Single-value cache whose loads are coordinated through a shared deferred result.
 *
 * While a load is in flight, other callers await it instead of starting their own.
 * Access to the deferred and to the refresh flag is guarded by a suspending lock.
 */
class CachedValue(
    private val loader: suspend (Any?) -> Any?,
    private val validator: (Any?) -> Boolean
) {
    private val mutex = LockFactory.create()

    @Volatile
    var result: Any? = null
        private set

    private lateinit var deferred: CompletableResult
    private var loading: Boolean = false

    /**
     * Awaits the active load if there is one, otherwise starts a new load with [arg].
     */
    suspend fun load(arg: Any?): Any? {
        mutex.lock(null)
        val (pending, active) = try {
            // An active deferred is shared, so concurrent callers wait on one load instead of each
            // running the loader.
            if (::deferred.isInitialized && deferred.isActive) {
                deferred to true
            } else {
                val newDeferred = CompletableFactory.create()
                deferred = newDeferred
                newDeferred to false
            }
        } finally {
            mutex.unlock(null)
        }

        // Only the caller that installed the new deferred runs the loader.
        if (!active) return loadAndComplete(pending, clearLoading = false) { loader(arg) }
        return await(arg)
    }

    /**
     * Awaits the current value and loads it again when [validator] returns true for it.
     */
    suspend fun get(): Any? {
        val currentValue = await(null)
        // A true result from validator means the value must be reloaded; load then joins any load
        // already in flight.
        return if (validator(currentValue)) load(null) else currentValue
    }

    /**
     * Starts a new load with [loader], cancelling the previous deferred.
     * If another refresh is in progress, waits for it to finish and then tries again.
     *
     * @param loader Suspend function to evaluate
     */
    suspend fun refresh(loader: suspend () -> Any?): Any? {
        while (true) {
            mutex.lock(null)
            val (ownerDeferred, refreshing) = try {
                // The loading flag, not the deferred's state, marks a refresh, so a refresh
                // replaces a plain load but waits behind another refresh.
                if (::deferred.isInitialized && loading) {
                    deferred to true
                } else {
                    if (::deferred.isInitialized) {
                        // Cancelling the old deferred drops it as the load in flight; await starts
                        // over on CancellationException.
                        deferred.cancel(null)
                    }
                    loading = true
                    val newDeferred = CompletableFactory.create()
                    deferred = newDeferred
                    newDeferred to false
                }
            } finally {
                mutex.unlock(null)
            }

            if (!refreshing) return loadAndComplete(ownerDeferred, clearLoading = true, loader)

            // Another refresh in progress - wait for it, then start over
            ownerDeferred.await()
        }
    }

    /**
     * Executes loader and signals deferred result or exception.
     * Always takes the lock afterwards to clear the refresh flag when [clearLoading] is set.
     */
    private suspend fun loadAndComplete(
        deferred: CompletableResult,
        clearLoading: Boolean,
        loader: suspend () -> Any?
    ): Any? {
        return try {
            try {
                val newValue = loader()
                // result is set before the deferred completes, so waiters resume after result
                // already holds the new value.
                result = newValue
                deferred.complete(newValue)
                newValue
            } catch (e: Throwable) {
                // Waiters get the failure as well as the caller; result keeps its previous value.
                deferred.completeExceptionally(e)
                throw e
            }
        } finally {
            // Runs after success and failure alike, so a failed refresh does not leave loading set
            // and block later refreshes.
            mutex.lock(null)
            try {
                if (clearLoading) {
                    this.loading = false
                }
            } finally {
                mutex.unlock(null)
            }
        }
    }

    /**
     * Awaits the load in flight or the last successful one, or starts a new one with [arg] once the
     * last one has failed.
     * Starts over when the awaited or started load is cancelled.
     */
    suspend fun await(arg: Any?): Any? {
        while (true) {
            mutex.lock(null)
            try {
                // An incomplete deferred is awaited and a successful one gives its value; a failed
                // or cancelled one is replaced by a new load with arg.
                if (::deferred.isInitialized && !deferred.isCompletedExceptionally) {
                    val pending = try {
                        deferred
                    } finally {
                        mutex.unlock(null)
                    }
                    return pending.await()
                }
                val newDeferred = try {
                    CompletableFactory.create().also { deferred = it }
                } finally {
                    mutex.unlock(null)
                }
                return loadAndComplete(newDeferred, clearLoading = false) { loader(arg) }
            } catch (e: CancellationException) {
                // The load was cancelled; try again
            }
        }
    }
}
