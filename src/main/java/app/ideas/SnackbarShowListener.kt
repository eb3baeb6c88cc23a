package app.ideas

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import snackbar.internal.Snackbar
import snackbar.internal.SnackbarManager

/** Listener of a snackbar's slide-in animation. */
class SnackbarShowListener(val snackbar: Snackbar) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        snackbar.callback.animateContentIn()
    }

    override fun onAnimationEnd(animation: Animator) {
        // The timeout of the shown snackbar starts only now (under the manager lock); the
        // callbacks run after the lock is released.
        SnackbarManager.onShown(snackbar.managerCallback)
        snackbar.notifyShown()
    }
}
