/*
 * Standalone helpers that keep no state of their own. They cover inspecting ListenableFuture and
 * TaskFuture results, JSON-encoding LsonSerializable values through JsonEncoder, fixed code and
 * byte-size lookups, string concatenation, single-entry and read-only maps, zero-flag throw
 * helpers and request metric reporting. The future helpers differ on unfinished, cancelled and
 * failed futures: getFailure and isSuccessful answer with a value, while awaitResult throws.
 */
package app.futures.support

import android.os.Parcel
import ads.slot.App
import ads.slot.CacheCleaner
import ads.slot.CleanupContinuation
import ads.slot.CurrentPlacement
import app.futures.AwaitLambda
import app.futures.AwaitableTask
import app.futures.ListenableFuture
import app.futures.TaskFuture
import app.json.JsonEncoder
import app.lson.LsonSerializable
import app.perf.RequestMetricBuilder
import app.perf.util.RequestMetricUtil
import app.registry.RegistryEntry
import app.work.Timeouts
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.firebase.perf.util.Timer
import kotlin.jvm.internal.Intrinsics
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

suspend fun AwaitableTask.awaitWithTimeout(): Any? {
    return Timeouts.withTimeout(1024L, AwaitLambda(this, null))
}

fun ListenableFuture<*>.getFailure(): ExecutionException? {
    if (
            !isPending() &&
            !isSuccess()
    ) {
        // Only a finished, unsuccessful future reaches get(). Its ExecutionException is returned,
        // an InterruptedException yields null, and any other exception from get() propagates.
        try {
            get()
        } catch (e: ExecutionException) {
            return e
        } catch (ignored: InterruptedException) {
        }
    }

    return null
}

fun App.screenName(): String {
    // The when has no else branch, so it compiles only while these three subtypes cover every App.
    return when(this) {
        is CurrentPlacement -> "native_current"
        is CacheCleaner -> "native_day_details"
        is CleanupContinuation -> "native_daily"
    }
}

fun ListenableFuture<*>.awaitResult(): Any? {
    if (!isDone) throw IllegalStateException("Not done!")
    if (isCancelled) throw CancellationException()

    // A failed task surfaces as an IllegalStateException wrapping the ExecutionException, and
    // interruption is wrapped the same way.
    return try {
        get()
    } catch (e: Throwable) {
        when (e) {
            is ExecutionException -> throw IllegalStateException(e)
            is InterruptedException -> throw IllegalStateException(
                    e
            )
            else -> throw e
        }
    }
}

fun TaskFuture<*>.isSuccessful(): Boolean {
    return try {
        // let { true } turns any get() that returns, even with null, into true. ExecutionException
        // and InterruptedException give false, and other throwables propagate.
        !isPending() && !isCancelled && get().let { true }
    } catch (e: Throwable) {
        when (e) {
            is ExecutionException -> false
            is InterruptedException -> false
            else -> throw e
        }
    }
}

/**
 * Returns this object encoded as a json object.
 */
fun LsonSerializable.toJson(): JSONObject {
    return JsonEncoder.encode(this)
}

/**
 * Returns the string form of [LsonSerializable.asJson].
 */
fun LsonSerializable.serialize(): String {
    return toJson().toString()
}

/**
 * Returns the json encoding of [lsonable] as a string. See [toJson].
 */
fun serializeNonNull(lsonable: LsonSerializable): String {
    return JsonEncoder.encode(lsonable).toString()
}

/**
 * Passes 1 to 4 through unchanged and throws NullPointerException for anything else, e.g. 3 gives
 * 3 and 0 throws.
 */
fun checkStateCode(code: Int): Int {
    return when (code) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        else -> throw NullPointerException()
    }
}

// Number of bytes in one unit: 1 = TB, 2 = GB, 3 = MB, 4 = KB, 5 = byte.
fun byteUnitSize(unit: Int): Long {
    // Each unit is 1024 times the next, so 3 gives 1024 × 1024 = 1048576; values outside 1–5 throw
    // NullPointerException.
    return when (unit) {
        1 -> 1099511627776L
        2 -> 1073741824L
        3 -> 1048576L
        4 -> 1024L
        5 -> 1L
        else -> throw NullPointerException()
    }
}

fun hashStep(offset: Int, multiplier: Int, text: String): Int {
    // Int arithmetic wraps on overflow; e.g. hashStep(1, 31, "a") = (97 + 1) × 31 = 3038.
    return (text.hashCode() + offset) * multiplier
}

fun readObjectWrapper(parcel: Parcel): IObjectWrapper {
    val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    // The binder is read before the parcel is recycled, and the caller must not use the parcel
    // afterwards.
    parcel.recycle()
    return wrapper
}

fun concatNumber(number: Int, prefix: String, suffix: String): String {
    return StringBuilder(prefix).append(number).append(suffix).toString()
}

fun concat(first: String, second: String, third: String): String {
    return StringBuilder(first).append(second).append(third).toString()
}

/**
 * Output order differs from parameter order, e.g. ("(", ",", ")", 2, 5) gives "(2,5)".
 */
fun concatNumbers(prefix: String, middle: String, suffix: String, first: Int, second: Int): String {
    return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString()
}

fun concat(first: String, second: String, third: String, fourth: String): String {
    return StringBuilder(first).append(second).append(third).append(fourth).toString()
}

fun concatBuilder(prefix: String, builder: StringBuilder): String {
    // Appending as Any uses the builder's toString, so later changes to the builder do not affect
    // the result.
    return StringBuilder(prefix).append(builder as Any).toString()
}

fun singletonHashMap(type: Class<*>, entry: RegistryEntry): HashMap<Any, Any> {
    val map = HashMap<Any, Any>()
    map.put(type, entry)
    return map
}

fun immutableCopy(map: HashMap<*, *>): Map<*, *> {
    // The copy is taken first, so later changes to the source map do not show through the
    // read-only view.
    return Collections.unmodifiableMap(HashMap<Any?, Any?>(map))
}

fun throwIfZero(flag: Int) {
    if (flag == 0) {
        val e = NullPointerException()
        Intrinsics.j(e, Intrinsics::class.java.name)
        throw e
    }
}

fun throwParameterNullIfZero(flag: Int, name: String) {
    if (flag == 0) {
        val e = NullPointerException(Intrinsics.i(name))
        Intrinsics.j(e, Intrinsics::class.java.name)
        throw e
    }
}

fun recordResponseEnd(timer: Timer, builder: RequestMetricBuilder, reportedBuilder: RequestMetricBuilder) {
    // The completion time goes onto builder, while reportedBuilder is the object handed to
    // RequestMetricUtil.report.
    builder.setResponseCompletedMicros(timer.a())
    RequestMetricUtil.report(reportedBuilder)
}

fun concatDirect(first: String, second: String, third: String, fourth: String): String {
    return first + second + third + fourth
}
