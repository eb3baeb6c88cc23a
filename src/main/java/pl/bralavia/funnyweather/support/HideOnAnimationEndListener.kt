/*
 * Listens to an animation but acts only when it finishes; start and repeat events are ignored.
 */
package pl.bralavia.funnyweather.support

import android.view.View
import android.view.animation.Animation

/** Hides [view] (GONE) once its slide-out animation ends. */
class HideOnAnimationEndListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        // GONE, unlike INVISIBLE, also frees the view's layout space.
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
