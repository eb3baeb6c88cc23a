/*
 * Mirrors each animator frame onto the bar, setting translationY from the int value and reporting
 * progress to its callbacks.
 */
package snackbar.internal

import android.animation.ValueAnimator

class SnackbarAnimationListener(val snackbar: Snackbar, val mode: Int): ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Mode 0, the hide animation, passes raw pixels with animated false, e.g. 60 of a 120 px
        // height; other modes pass the animator's fraction with animated true.
        when (mode){
            0 -> {
                val translationY = animator.getAnimatedValue() as Int

                snackbar.animateProgress(translationY.toFloat(),false);
                snackbar.view.setTranslationY(translationY.toFloat());
            }

            else -> {
                val translationY = animator.getAnimatedValue() as Int

                snackbar.animateProgress(animator.animatedFraction, true)
                snackbar.view.setTranslationY(translationY.toFloat());
            }
        }
    }


}
