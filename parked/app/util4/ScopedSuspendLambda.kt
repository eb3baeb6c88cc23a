/*
 * A two-argument suspending block that wraps the given FlowCollector with source in a ScopedBlock
 * and emits that block into flow. create makes a fresh copy holding the collector, and invoke
 * builds a copy and starts it. invokeSuspend is a two-state machine: state 0 emits and moves to
 * state 1, and a resume in state 1 just completes with Unit.
 */
package app.util4

import app.flow.FlowCollector
import app.flow.ProgressBufferSink
import firebase.sessions.data.ScopedBlock
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class ScopedSuspendLambda(
  val flow: ProgressBufferSink,
  completion: Continuation<Any?>?,
  val source: SmoothScroller
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  private var state: Int = 0
  private var scopeValue: Any? = null

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    @Suppress("UNCHECKED_CAST")
    val lambda = ScopedSuspendLambda(flow, completion as Continuation<Any?>, source)
    lambda.scopeValue = value
    return lambda
  }

  override fun invoke(value: Any?, completion: Any?): Any? {
    return (create(value as FlowCollector<*>, completion as Continuation<*>) as ScopedSuspendLambda)
      .invokeSuspend(Result.success(Unit))
  }

  override fun invokeSuspend(result: Result<Any?>): Any? {
    result.getOrThrow()
    when (state) {
      0 -> {
        val value = scopeValue as FlowCollector<Any?>
        val view = ScopedBlock(3, value, source)
        // state is set to 1 before emitting, so a resume after a suspended emit finishes instead
        // of emitting a second time.
        state = 1
        if (flow.emit(view, this) === COROUTINE_SUSPENDED) {
          return COROUTINE_SUSPENDED
        }
      }
      1 -> {}
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    return Unit
  }
}
