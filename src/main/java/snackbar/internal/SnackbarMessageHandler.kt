/*
 * Handles main-thread messages for bars. A show message attaches the view if needed and slides it
 * in once it is laid out. A dismiss message slides a visible bar down before dismissing it, or
 * dismisses it at once otherwise. The message obj is the Snackbar and arg1 carries the dismiss
 * event.
 */
package snackbar.internal

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import com.google.android.material.behavior.SwipeDismissBehavior
import androidx.coordinatorlayout.widget.CoordinatorLayout
import pl.bralavia.funnyweather.snackbar.`BaseSnackbar$Behavior`
import pl.bralavia.funnyweather.snackbar.SnackbarBaseLayout

class SnackbarMessageHandler: Handler.Callback {

    override fun handleMessage(message: Message): Boolean{
        when (message.what){
            MSG_SNACKBAR_SHOW -> {
                val snackbar = message.obj as Snackbar
                val view: SnackbarBaseLayout = snackbar.view

                // Attaching happens only once; a bar already in a parent is shown again without a
                // new behaviour.
                if (view.parent == null) {
                    val lp = view.layoutParams
                    // Swipe handling is set only for CoordinatorLayout parents, whose params the
                    // inflation against parent provides. Fading starts at 10% and ends at 60% of
                    // the view's width, any direction dismisses, and the bar is pinned to the
                    // bottom.
                    if (lp is CoordinatorLayout.LayoutParams) {
                        val location: SwipeDismissBehavior<*> = `BaseSnackbar$Behavior`(
                            snackbar
                        )
                        location.setStartAlphaSwipeDistance(0.1f)
                        location.setEndAlphaSwipeDistance(0.6f)
                        location.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY)
                        location.setListener(
                            SwipeDismissCallback(snackbar)
                        )
                        lp.setBehavior(location)
                        lp.gravity = Gravity.BOTTOM
                    }
                    snackbar.parent.addView(view)
                }

                // The attach-state listener is replaced on every show, whether the view is laid
                // out or not.
                view.attachStateChangeListener = SnackbarListener(snackbar)
                if (view.isLaidOut) {
                    snackbar.animateIn()
                } else {
                    // The slide-in needs the view's height, so wait for the layout pass
                    view.layoutChangeListener = SnackbarListener(snackbar)
                }
                return true
            }

            MSG_SNACKBAR_DISMISS -> {
                val snackbar = message.obj as Snackbar
                val arg = message.arg1
                val view = snackbar.view
                if (view.visibility == View.VISIBLE) {
                    val animator = ValueAnimator()
                    // Slides from 0 to the full height over 256 ms; SnackbarAnimatorListener calls
                    // dismiss when the animation ends.
                    animator.setIntValues(0, view.height)
                    animator.interpolator = Snackbar.INTERPOLATOR
                    animator.setDuration(256L)
                    animator.addListener(SnackbarAnimatorListener(snackbar, arg))
                    animator.addUpdateListener(SnackbarAnimationListener(snackbar, 0))
                    animator.start()
                } else {
                    // An invisible bar has nothing to slide, so it is dismissed directly with the
                    // same event.
                    snackbar.dismiss(arg)
                }
                return true
            }

            else -> return false
        }
    }

    companion object {
        private const val MSG_SNACKBAR_SHOW = 0
        private const val MSG_SNACKBAR_DISMISS = 1
    }
}
