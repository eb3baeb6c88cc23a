/*
 * Saved state for a suspending AppUtils.measureView call: view keeps the View across suspension.
 * invokeSuspend records the outcome, sets resumeState's sign bit and re-enters measureView with
 * itself.
 */
package app.util4

import android.view.View
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ViewContinuation(
  val owner: AppUtils,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var view: View? = null
  var result: Any? = null
  var resumeState: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    resumeState = resumeState or Int.MIN_VALUE
    return owner.measureView(null, this)
  }
}
