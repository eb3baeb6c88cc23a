package app.consent

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The answer of a message's eligibility check: [MessageStop] (show it) or a [FunctionCallback] (ask, may be slow). */
interface MessageResult

/** The message is eligible now. */
object MessageStop : MessageResult

/** A [FunctionCallback] of a slow check: `suspend () -> Boolean`, true when the message will be shown. */
fun slowCheck(check: suspend () -> Boolean): FunctionCallback =
    @Suppress("UNCHECKED_CAST")
    FunctionCallback(check as Function1<Any?, Any?>)

/** Runs the callback's check (a suspend function stored as its compiled Function1). */
suspend fun FunctionCallback.awaitCheck(): Boolean =
    suspendCoroutineUninterceptedOrReturn { continuation: Continuation<Boolean> ->
        @Suppress("UNCHECKED_CAST")
        (function as Function1<Continuation<Boolean>, Any?>).invoke(continuation)
    }
