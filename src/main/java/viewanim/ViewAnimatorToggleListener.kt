package viewanim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Ends a fade of [view]: after fading in it stays visible, after fading out it is hidden (GONE). A cancelled fade
 * leaves the view as it is, since a newer animation of the view took over.
 */
class ViewAnimatorToggleListener(private val view: View, private val show: Boolean) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationStart(animation: Animator) {
        cancelled = false
        view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (cancelled) return
        view.visibility = if (show) View.VISIBLE else View.GONE
    }
}
