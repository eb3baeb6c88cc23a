/*
 * Routes a two-argument function reference to one of several concrete calls, chosen by dispatchId,
 * using the inherited receiver as the call target. Each branch casts p1, p2 and the receiver to
 * the types its call needs, so a wrong argument fails with ClassCastException before the call is
 * made. Branch 0 and the fallback branch suspend: they take p2 as the caller's continuation and
 * start the work on it directly, returning either the result or COROUTINE_SUSPENDED.
 */
package app.billing

import app.util.StringHelper
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl
import pl.bralavia.funnyweather.RemoteConfigHandler
import pl.bralavia.funnyweather.support.LApplication

class FunctionRefDispatcher(
arity: Int, receiver: Any?,
owner: Class<*>,
name: String,
signature: String, flags: Int,
private val dispatchId: Int)
:
  FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

  override fun invoke(p1: Any?, p2: Any?): Any? {
    val target = receiver
    when(dispatchId) {
      0 -> {
        p1 as Boolean
        @Suppress("UNCHECKED_CAST")
        val continuation = p2 as Continuation<Any?>

        val viewModel = target as SubscriptionsViewModel
        val sync = PurchaseSyncContinuation(viewModel, p1)
        // A new PurchaseSyncContinuation is built for each invocation, so its wasConnected flag is
        // never shared between calls. The block runs under withRetries on the caller's
        // continuation, with no dispatcher hop.
        return suspend { viewModel.withRetries(EmptyCoroutineContext) { sync.execute() } }
          .startCoroutineUninterceptedOrReturn(continuation)
      }

      1 -> {
        p1 as String?
        p2 as String?
        target as StringHelper
        // The cast of target only checks its type, because the call goes through StringHelper
        // itself rather than the instance. Ids 1 and 4 reach the same call.
        return StringHelper.matches(p1, p2)
      }
      2 -> {
        p1 as String?
        p2 as String?
        target as StringHelper
        // Ids 2 and 3 reach the same merge call.
        return StringHelper.merge(p1, p2)
      }
      3 -> {
        p1 as String?
        p2 as String?
        target as StringHelper
        return StringHelper.merge(p1, p2)
      }
      4 -> {
        p1 as String?
        p2 as String?
        target as StringHelper
        return StringHelper.matches(p1, p2)
      }

      5 -> {
        p1 as String
        p2 as Boolean
        // Ids 5 and 6, 7 and 8, 9 and 10, and 11 and 12 each reach the same RemoteConfigHandler
        // getter.
        return (target as RemoteConfigHandler).getBoolean(p1, p2)
      }
      6 -> {
        p1 as String
        p2 as Boolean
        return (target as RemoteConfigHandler).getBoolean(p1, p2)
      }

      7 -> {
        p1 as String
        // Any boxed Number is accepted here. toInt narrows it, so 7L becomes 7, and a Long above
        // Int.MAX_VALUE keeps only its low 32 bits.
        val intValue = (p2 as Number).toInt()
        return (target as RemoteConfigHandler).getInt(p1, intValue)
      }
      8 -> {
        p1 as String
        val intValue = (p2 as Number).toInt()
        return (target as RemoteConfigHandler).getInt(p1, intValue)
      }

      9 -> {
        p1 as String
        p2 as String?
        target as RemoteConfigHandler
        return RemoteConfigHandler.getString(p1, p2)
      }
      10 -> {
        p1 as String
        p2 as String?
        target as RemoteConfigHandler
        return RemoteConfigHandler.getString(p1, p2)
      }

      11 -> {
        p1 as String
        p2 as Set<String>?
        return (target as RemoteConfigHandler).getStringSet(p1, p2)
      }
      12 -> {
        p1 as String
        p2 as Set<String>?
        return (target as RemoteConfigHandler).getStringSet(p1, p2)
      }

      else -> {
        // Any id outside 0 to 12 lands here and throws ClassCastException unless p1 is a
        // LApplication.PurchaseParam.
        p1 as LApplication.PurchaseParam
        @Suppress("UNCHECKED_CAST")
        val continuation = p2 as Continuation<Any?>
        val o = suspend { (target as LApplication).loadPurchases(p1) }.startCoroutineUninterceptedOrReturn(continuation)
        // COROUTINE_SUSPENDED must pass through unwrapped so the caller suspends; a finished
        // value is returned as is, matching the resumed path.
        if (o == COROUTINE_SUSPENDED) return o
        return o
      }
    }
  }
}
