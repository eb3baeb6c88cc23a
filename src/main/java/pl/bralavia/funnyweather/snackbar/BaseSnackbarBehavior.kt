package pl.bralavia.funnyweather.snackbar

import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.behavior.SwipeDismissBehavior

import snackbar.internal.Snackbar
import snackbar.internal.SnackbarManager

/** Swipe-to-dismiss behavior that pauses the snackbar's timeout while it is being touched. */
class `BaseSnackbar$Behavior` constructor(val snackbarHolder: Snackbar): SwipeDismissBehavior<SnackbarBaseLayout>() {

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: SnackbarBaseLayout, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // We want to make sure that we disable any Snackbar timeouts if the user is
                // currently touching the Snackbar
                if (parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt()))
                    SnackbarManager.pause(snackbarHolder.managerCallback)

            }
            // Resume is not gated on bounds, so the timeout restarts even when the touch began
            // outside the view.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->
                // If the touch interaction has finished, set a new timer
                SnackbarManager.resume(snackbarHolder.managerCallback)
        }
        // Always delegates, so swipe-to-dismiss still sees every event.
        return super.onInterceptTouchEvent(parent, child, event)
    }


    override fun canSwipeDismissView(child: View): Boolean {
        // Swiping is only allowed while the holder is enabled.
        return snackbarHolder.enabled && child is SnackbarBaseLayout
    }
}
