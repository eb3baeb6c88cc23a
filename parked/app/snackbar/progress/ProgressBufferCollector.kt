/*
 * Works as a two-argument suspend lambda over a CoroutineScope. It first applies the layout's
 * current progress, then collects the layout's progress buffer, passing a SetProgressLambda as the
 * collector for the values. The label field records which suspension point is pending, so that
 * invokeSuspend continues at the right step when the continuation is resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.snackbar.progress

import buffer.ProgressBuffer
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import pl.bralavia.funnyweather.snackbar.progress.ProgressSnackbarLayout

// Applies the current progress, then keeps applying every value coming from the layout's progress buffer.
class ProgressBufferCollector(
    @JvmField val layout: ProgressSnackbarLayout,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    @JvmField
    var label: Int = 0

    /**
     * Builds a new instance bound to the same layout; the scope value is not stored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ProgressBufferCollector(this.layout, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        (create(p1 as CoroutineScope, p2 as Continuation<*>) as ProgressBufferCollector).invokeSuspend(Result.success(Unit))
        // The collection never completes normally.
        return COROUTINE_SUSPENDED
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val state = this.label
        val layout = this.layout
        // Label 0 is the first entry. Label 1 resumes after applyProgress suspended. Label 2
        // resumes after collect, which has no normal result, so only a failure is rethrown there.
        if (state != 0) {
            if (state != 1) {
                if (state != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                result.throwOnFailure()
                throw KotlinNothingValueException()
            }
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            val progress = layout.progress
            // Set before the call so that, if applyProgress suspends, the resumption goes on to
            // the buffer collection.
            this.label = 1
            if (layout.applyProgress(progress, this) === suspended) {
                return suspended
            }
        }
        val progressBuffer: ProgressBuffer = layout.progressBuffer
        val setProgress = SetProgressLambda(layout, null)
        // Set before collect so that any resumption lands in the state-2 branch.
        this.label = 2
        progressBuffer.collect(setProgress, this)
        return suspended
    }
}
