/*
 * Tears down a view-bound coroutine scope on detach by clearing the view's tag slot, unregistering
 * this listener and cancelling the scope.
 */
package app.view

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class DetachListener(
    val view: View,
    scope: CoroutineScope
) : View.OnAttachStateChangeListener {

    val scope: CoroutineScope = scope

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        view.setTag(2131362723, null)
        view.removeOnAttachStateChangeListener(this)
        scope.cancel()
    }
}
