package app.futures.support

import app.futures.CompletionCallback
import app.futures.ListenableFuture
import app.futures.TaskFuture
import app.json.JsonEncoder
import app.lson.LsonSerializable
import java.util.StringJoiner
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import org.json.JSONObject

/**
 * Static forms of the future, JSON and string helpers, for callers that use them as
 * `FutureUtils.x(...)` (Java and Kotlin alike).
 */
object FutureUtils {

    /** Finished without failure or cancellation; a null result counts as success. */
    @JvmStatic
    fun isSuccessful(future: TaskFuture<*>): Boolean {
        if (!future.isDone || future.isCancelled) return false
        return try {
            future.get()
            true
        } catch (e: ExecutionException) {
            false
        } catch (e: InterruptedException) {
            false
        }
    }

    /** The failure of a finished, unsuccessful future; null while pending, on success or on interrupt. */
    @JvmStatic
    fun getFailure(future: TaskFuture<*>): ExecutionException? {
        if (!future.isDone || future.isCancelled) return null
        return try {
            future.get()
            null
        } catch (e: ExecutionException) {
            e
        } catch (e: InterruptedException) {
            null
        }
    }

    /**
     * Reads a finished future without blocking. Cancellation throws CancellationException; a
     * failure or interrupt is rethrown wrapped in IllegalStateException.
     */
    @JvmStatic
    fun awaitResult(future: TaskFuture<*>): Any? {
        if (!future.isDone) throw IllegalStateException("Not done!")
        if (future.isCancelled) throw CancellationException()
        return try {
            future.get()
        } catch (e: ExecutionException) {
            throw IllegalStateException(e)
        } catch (e: InterruptedException) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Suspends until the future completes; CompletionCallback gets the continuation, so the result
     * or failure arrives through that listener.
     */
    suspend fun <T : Any> awaitFuture(future: ListenableFuture<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            future.addListener(CompletionCallback(cont))
        } as T?
    }

    @JvmStatic
    fun toJson(lsonable: LsonSerializable): JSONObject = JsonEncoder.encode(lsonable)

    @JvmStatic
    fun serializeNonNull(lsonable: LsonSerializable): String = toJson(lsonable).toString()

    /** A joiner for toString(): "Name{a, b}". */
    @JvmStatic
    fun newJoiner(name: String): StringJoiner = StringJoiner(", ", "$name{", "}")

    @JvmStatic
    fun concatWithInt(number: Int, prefix: String, suffix: String): String = "$prefix$number$suffix"

    @JvmStatic
    fun checkNotNullMessage(value: Any?, name: String) {
        if (value == null) throw NullPointerException("$name must not be null")
    }
}
