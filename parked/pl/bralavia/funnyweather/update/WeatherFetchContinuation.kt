// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.update

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pl.bralavia.funnyweather.weatherproviders.WeatherException

/**
 * Resume point for Notices.fetchWeather: each resumption saves the incoming result and calls
 * fetchWeather again for the service, with two nulls and this object as its continuation.
 */
class WeatherFetchContinuation(@JvmField val service: Notices, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    /**
     * Not read or set by invokeSuspend.
     */
    @JvmField
    var weatherException: WeatherException? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // label 1 becomes Int.MIN_VALUE + 1; the low bits stay unchanged.
        this.label = this.label or Int.MIN_VALUE
        return Notices.fetchWeather(this.service, null, null, this)
    }
}
