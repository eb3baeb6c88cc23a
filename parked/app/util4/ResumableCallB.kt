/*
 * Keeps a suspended WidgetUpdater.emitValue call resumable: owner, value and step hold its saved
 * locals. invokeSuspend records the outcome, sets resumeState's sign bit and re-enters emitValue
 * with itself.
 */
package app.util4

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import sync.Mutex
import widget.WidgetUpdater

internal class ResumableCallB(
  val target: WidgetUpdater,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var owner: WidgetUpdater? = null
  var value: Any? = null
  var step: Mutex? = null
  var result: Any? = null
  var resumeState: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    resumeState = resumeState or Int.MIN_VALUE
    return target.emitValue(null, this)
  }
}
