package snackbar.internal

import android.view.View
import com.google.android.material.behavior.SwipeDismissBehavior

/**
 * Swipe listener of a snackbar: a swipe away dismisses it, and its timeout is paused while it is
 * dragged or settling.
 */
class SwipeDismissCallback(private val snackbar: Snackbar) : SwipeDismissBehavior.OnDismissListener {

    override fun onDismiss(view: View) {
        if (view.parent != null) view.visibility = View.GONE
        snackbar.dismissByQueue(SnackbarCallback.DISMISS_EVENT_SWIPE)
    }

    override fun onDragStateChanged(state: Int) {
        when (state) {
            SwipeDismissBehavior.STATE_DRAGGING, SwipeDismissBehavior.STATE_SETTLING ->
                SnackbarManager.pause(snackbar.managerCallback)
            SwipeDismissBehavior.STATE_IDLE -> SnackbarManager.resume(snackbar.managerCallback)
        }
    }
}
