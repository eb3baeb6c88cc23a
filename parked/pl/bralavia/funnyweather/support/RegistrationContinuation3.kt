/*
 * Resumes RegistrationActivity.register: on each resumption it keeps the raw Result value, read
 * through the internal member the file-level suppressions allow, sets the sign bit of resultFlags,
 * then calls register with null arguments and itself and returns what it returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Corresponding continuation state machine for [RegistrationActivity.register]
 * */
class RegistrationContinuation3(
        val activity: RegistrationActivity,
        completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    lateinit var cachedActivity: RegistrationActivity
    var result: Any? = null
    var resultFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.resultFlags = this.resultFlags or Int.MIN_VALUE
        return activity.register(null, null, this)
    }
}
