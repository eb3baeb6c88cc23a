// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.update

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import app.util2.PerfTrace

/**
 * Resume point for Notices.obtainLLocation: each resumption stores the incoming result, then calls
 * obtainLLocation again with false as the flag and this object as its continuation. The owner and
 * reporter fields are not touched here.
 */
class LoadContinuation(
    @JvmField val service: Notices,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField
    var owner: Notices? = null
    @JvmField
    var reporter: PerfTrace? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the sign bit is set, so label 1 becomes Int.MIN_VALUE + 1.
        this.label = this.label or Int.MIN_VALUE
        return Notices.obtainLLocation(this.service, false, this)
    }
}
