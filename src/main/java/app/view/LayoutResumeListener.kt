/*
 * One-shot global layout listener: on the next layout pass it removes the listener held in the
 * shared Ref and resumes the waiting continuation.
 */
package app.view

import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class LayoutResumeListener(
    val view: View,
    val ref: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>,
    continuation: CancellableContinuation<Unit>
) : ViewTreeObserver.OnGlobalLayoutListener {

    val continuation: CancellableContinuation<Unit> = continuation

    override fun onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(ref.element)
        // The check skips a continuation that was cancelled or already completed.
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
