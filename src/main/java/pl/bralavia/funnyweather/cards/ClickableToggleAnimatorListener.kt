/*
 * Blocks clicks on a view while an animator runs by turning isClickable off at start and back on
 * at end.
 */
package pl.bralavia.funnyweather.cards

import android.animation.Animator
import android.view.View

class ClickableToggleAnimatorListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.isClickable = false
    }

    override fun onAnimationEnd(animation: Animator) {
        view.isClickable = true
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
