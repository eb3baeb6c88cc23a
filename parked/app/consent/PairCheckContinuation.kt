/*
 * Holds the suspended state of MessageManager.processMessages, including its iteration position
 * and current item. On resuming it stores the result, sets the label's high bit and calls
 * processMessages again with itself.
 */
package app.consent

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import app.util4.ElapsedTimer

class PairCheckContinuation(
  val outer: MessageManager,
  continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var first: Any? = null
    var second: Any? = null
    var entity: ElapsedTimer? = null
    var pair: Pair<*, *>? = null
    var iterator: Iterator<*>? = null
    var item: MessageItem? = null
    var holder: MessageResult? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return outer.processMessages(null, this)
    }
}
