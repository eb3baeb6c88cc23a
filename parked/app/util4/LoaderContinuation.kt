package app.util4

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoaderContinuation(
  val owner: SmoothScroller,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

  var result: Any? = null
  var resumeState: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    resumeState = resumeState or Int.MIN_VALUE
    // Passes on the value returned by start, which is COROUTINE_SUSPENDED when start suspends.
    return owner.start(null, this)
  }

}
