/*
 * Ends the hide animation: the content animates out when the animation starts, and the bar is
 * dismissed with the stored event when it finishes.
 */
package snackbar.internal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class SnackbarAnimatorListener( val snackbar: Snackbar, val dismissEvent: Int): AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        snackbar.dismiss(dismissEvent)
    }

    override fun onAnimationStart(animator: Animator) {
        snackbar.callback.animateContentOut()
    }


}
