/*
 * Keeps the state of app.notifyListener across a suspension; invokeSuspend stores the incoming
 * Result, sets the sign bit of label, keeping its low bits, and re-enters notifyListener with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AppLaunchContinuation(
    completion: Continuation<Any?>,
    private val app: LApplication,

) : ContinuationImpl(completion) {

    var savedApp: LApplication? = null
    var stepState: BaseListener? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return app.notifyListener(null, this)
    }

}
