@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.snackbar.progress

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pl.bralavia.funnyweather.snackbar.progress.ProgressSnackbarLayout

// Continuation that resumes ProgressSnackbarLayout.applyProgress after it suspended.
class ApplyProgressContinuation(
    @JvmField val layout: ProgressSnackbarLayout,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField
    var snackbarLayout: ProgressSnackbarLayout? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the value the suspended call resumed with, for applyProgress to read when it
        // re-enters with this continuation.
        this.result = result.value
        // Marks the call as a resumption of the suspended state machine.
        this.label = this.label or Int.MIN_VALUE
        return this.layout.applyProgress(0.0f, this)
    }
}
