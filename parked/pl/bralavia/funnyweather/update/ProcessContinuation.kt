// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.update

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import app.util2.PerfTrace

/**
 * Resume point for setAndSendWeather on the service: each resumption stores the incoming result
 * and re-enters that method with three null arguments and this object as its continuation.
 */
class ProcessContinuation(
    @JvmField val service: Notices,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    @JvmField
    var reporter: PerfTrace? = null

    @JvmField
    var other: PerfTrace? = null

    var result: Result<Any?> = Result.success(null)

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR keeps the low bits, so label 2 becomes Int.MIN_VALUE + 2.
        this.label = this.label or Int.MIN_VALUE
        return this.service.setAndSendWeather(null, null, null, this)
    }
}
