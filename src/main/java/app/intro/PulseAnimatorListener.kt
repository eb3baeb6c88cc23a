/*
 * Chains rotations: each finished animation decrements the shared counter and, while it stays
 * positive, starts another rotation in the same direction, then makes a final rotateView call with
 * 0f. From 2: one more rotation, then the 0f call.
 */
package app.intro

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView
import app.init.PulseRotation
import app.numeric.MutableInt

class PulseAnimatorListener(
    private val direction: Float,
    private val remainingAnimations: MutableInt,
    private val animatedImageView: ImageView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        remainingAnimations.value--

        if (remainingAnimations.value > 0) {
            PulseRotation.rotateView(direction, remainingAnimations, animatedImageView)
        } else {
            PulseRotation.rotateView(0f, remainingAnimations, animatedImageView)
        }
    }
}
