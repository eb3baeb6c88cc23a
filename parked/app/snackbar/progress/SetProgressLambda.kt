/*
 * Wraps one progress update as a suspend lambda. invoke converts the number to Float, create
 * stores it in a new instance, and invokeSuspend passes it to the layout's applyProgress. If that
 * call suspends, label 1 lets the later resumption finish with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.snackbar.progress

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import pl.bralavia.funnyweather.snackbar.progress.ProgressSnackbarLayout

// Suspend lambda that applies each progress value taken from the buffer to the layout.
class SetProgressLambda(
    @JvmField val layout: ProgressSnackbarLayout,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    @JvmField
    var label: Int = 0
    @JvmField
    var progress: Float = 0f

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = SetProgressLambda(this.layout, completion as Continuation<Any?>)
        // Any Number is accepted; for example, an Int 1 becomes 1.0f.
        lambda.progress = (value as Number).toFloat()
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val value = (p1 as Number).toFloat()
        val continuation = p2 as Continuation<*>
        // Each call gets a new instance, so every value has its own progress field and label.
        return (create(value, continuation) as SetProgressLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val state = this.label
        if (state == 0) {
            result.throwOnFailure()
            val value = this.progress
            // Set before the call so that a suspended applyProgress resumes into the state-1
            // branch.
            this.label = 1
            if (this.layout.applyProgress(value, this) === suspended) {
                return suspended
            }
        } else if (state == 1) {
            result.throwOnFailure()
            return Unit
        } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached when applyProgress returned without suspending.
        return Unit
    }
}
