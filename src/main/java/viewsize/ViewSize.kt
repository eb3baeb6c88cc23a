package viewsize

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * An animator (not started) that moves this view's height from its current height to [targetPx] in 384 ms, as long
 * as the card's expand button turns; [expanding] tells which way. The layout height is set on every frame.
 */
fun View.approachSizePx(expanding: Boolean, targetPx: Int): ValueAnimator {
    val from = height.takeIf { it > 0 } ?: layoutParams.height.coerceAtLeast(0)
    return ValueAnimator.ofInt(from, targetPx).apply {
        duration = 384L
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            layoutParams = layoutParams.also { lp -> lp.height = it.animatedValue as Int }
        }
    }
}
