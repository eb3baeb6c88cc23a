package app.view

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Lazy per-view CoroutineScope cached in the view's tag (key 2131362723). Its Job is cancelled
 * automatically when the view detaches from the window.
 */
val View.viewScope: CoroutineScope
    get() {
        val existing = getTag(2131362723)
        if (existing is CoroutineScope) return existing
        // With a SupervisorJob, one failing child does not cancel the view's other coroutines.
        val job = SupervisorJob()
        val scope = CoroutineScope(job + Dispatchers.Main.immediate)
        // Each new scope gets exactly one detach listener; the tag check above prevents a second
        // one while it is cached.
        addOnAttachStateChangeListener(DetachListener(this, scope))
        setTag(2131362723, scope)
        return scope
    }
