// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.update

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.Deferred
import app.weather.phrases.PhraseLookup

/**
 * Resume point for refreshWeather on the service: each resumption saves the incoming result and
 * re-enters refreshWeather with three nulls and this object as its continuation.
 */
class RefreshContinuation(@JvmField val service: Notices, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField
    var owner: Notices? = null
    /**
     * savedFirst through savedFourth, lookup, deferred and owner are neither read nor written by
     * invokeSuspend, which leaves them as they are.
     */
    @JvmField
    var savedFirst: Any? = null
    @JvmField
    var savedSecond: Any? = null
    @JvmField
    var savedThird: Any? = null
    @JvmField
    var savedFourth: Any? = null
    @JvmField
    var lookup: PhraseLookup? = null
    @JvmField
    var deferred: Deferred<*>? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The low bits are kept, so label 0 becomes Int.MIN_VALUE.
        this.label = this.label or Int.MIN_VALUE
        return this.service.refreshWeather(null, null, null, this)
    }
}
