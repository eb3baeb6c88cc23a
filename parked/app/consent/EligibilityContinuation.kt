/*
 * Holds the suspended state of MessageManager.displayMessages: saved references, the last resumed
 * result and a label. On resuming it stores the result, sets the label's high bit and calls
 * displayMessages again with null arguments and itself.
 */
package app.consent

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pl.bralavia.funnyweather.support.MainActivity
import updates.AppUpdateHolder

class EligibilityContinuation(
  val outer: MessageManager,
  continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var owner: MessageManager? = null
    var activity: MainActivity? = null
    var updateMan: AppUpdateHolder? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return outer.displayMessages(null as MainActivity?, null, this)
    }
}
