/*
 * Keeps the suspended state of app.registerListener between calls: saved application, listener
 * step, lock result and label. On resume, invokeSuspend stores the incoming Result, sets the sign
 * bit of label and calls registerListener again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import locks.InitLock

class AppInitContinuation2(
    completion: Continuation<Any?>?,
    private val app: LApplication,

) : ContinuationImpl(completion) {

    var savedApp: LApplication? = null
    var stepState: BaseListener? = null
    var dataResult: InitLock? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return app.registerListener(null, this)
    }

}
