/*
 * Holds the saved locals of a suspending ScopedBlock.collect call across suspension: the point,
 * collector, origin, distance and start time. invokeSuspend stores the outcome, sets resumeState's
 * sign bit and re-enters collect with itself.
 */
package app.util4

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import firebase.sessions.data.ScopedBlock
import app.flow.FlowCollector

internal class MotionContinuation(
  val owner: ScopedBlock,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var pointA: ScopedBlock? = null
  var scope: FlowCollector<Any?>? = null
  var originX: Float = 0.0f
  var originY: Float = 0.0f
  var distance: Float = 0.0f
  var startTimeMillis: Long = 0L

  var result: Any? = null
  var resumeState: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    resumeState = resumeState or Int.MIN_VALUE
    return owner.collect(null, this)
  }
}
