// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.update

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import app.util2.PerfTrace

/**
 * Resume point for dispatchRequest on the service: each resumption stores the incoming result and
 * calls dispatchRequest again, passing only this object.
 */
class UpdateContinuation(@JvmField val service: Notices, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    @JvmField
    var reporter: PerfTrace? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit keeps the low bits, so label 3 becomes Int.MIN_VALUE + 3.
        this.label = this.label or Int.MIN_VALUE
        return this.service.dispatchRequest(this)
    }
}
