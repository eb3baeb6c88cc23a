/*
 * Turns the tree's global layout callback into a suspending wait; the listener is removed when it
 * fires or when the waiting coroutine is cancelled.
 */
package app.view

import android.view.View
import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until the next global layout pass of this view's tree. */
suspend fun View.awaitGlobalLayout() {
    suspendCancellableCoroutine<Unit> { cont ->
        val ref = Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>()
        ref.element = ViewTreeObserver.OnGlobalLayoutListener {
            // Removed at once, so only the first layout pass ends the wait.
            viewTreeObserver.removeOnGlobalLayoutListener(ref.element)
            if (cont.isActive) cont.resume(Unit)
        }
        viewTreeObserver.addOnGlobalLayoutListener(ref.element)
        cont.invokeOnCancellation(LayoutListenerRemover(this, ref))
    }
}
