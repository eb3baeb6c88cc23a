package app.view

import android.view.View
import app.threadcontext.AppScope
import app.work.CoroutineScope
import app.work.ScopeUtils

class DetachListener(
    val view: View,
    scope: AppScope
) : View.OnAttachStateChangeListener {

    val scope: CoroutineScope = scope

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        // The tag is cleared before cancelling, so a reattached view gets a fresh scope from
        // viewScope.
        view.setTag(2131362723, null)
        ScopeUtils.cancel(scope)
    }
}
