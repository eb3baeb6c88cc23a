/*
 * Listens to each frame of a card's height animator and does two one-off steps. When the frame's
 * animated fraction reaches the card's threshold, it fades the card's expanded views in or out.
 * When the fraction reaches 1, it posts a CardToggleTask. The faded and finished holders are
 * created fresh for each toggle in ExpandableWeatherCard.toggleExpanded. Because they are shared
 * by reference, each step runs once per animation even though this listener is called on every
 * frame.
 */
package pl.bralavia.funnyweather.cards

import android.animation.ValueAnimator
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import kotlin.jvm.internal.Ref
import viewanim.ViewAnimatorToggleListener

// direction 0 expands the card, any other value collapses it
class CardAnimationUpdateListener(
        private val card: ExpandableWeatherCard,
        private val faded: Ref.BooleanRef,
        private val finished: Ref.BooleanRef,
        private val direction: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (direction) {
            0 -> {
                val fraction = animation.animatedFraction
                // With the default expandItemsAnimationFraction of 0.7, the fade-in starts on the
                // first frame whose fraction is at least 0.7, and the flag keeps later frames from
                // restarting it.
                if (fraction >= card.expandItemsAnimationFraction && !faded.element) {
                    faded.element = true

                    for (view in card.expandedViews) {
                        val duration = card.expandItemsAnimationDuration
                        // clearAnimation drops any running view Animation, and alpha is set to 0
                        // before the view is made visible, so the view never shows fully opaque
                        // before the fade.
                        view.clearAnimation()
                        view.alpha = 0f
                        view.visibility = View.VISIBLE
                        view.animate()
                                .setStartDelay(0)
                                .setInterpolator(FastOutSlowInInterpolator())
                                .setDuration(duration)
                                .setUpdateListener(null)
                                .setListener(ViewAnimatorToggleListener(view, true))
                                .alpha(1f)
                                .start()
                    }
                    // The hook runs when the fade-in starts, while the height is still animating,
                    // not when the height animation ends.
                    card.onExpandAnimationEnd(true)
                }

                // A fraction of 1 is only reached on the final frame; the flag stops a second post
                // if that frame is reported more than once.
                if (fraction >= 1f && !finished.element) {
                    finished.element = true
                    // The 0 matches this branch's direction, and the task runs 128 ms after the
                    // height animation finishes.
                    card.postDelayed(CardToggleTask(card, 0), 128)
                }
            }

            else -> {
                val fraction = animation.animatedFraction
                // The default collapseItemsAnimationFraction is 0.0, so the fade-out normally
                // begins on the very first frame.
                if (fraction >= card.collapseItemsAnimationFraction && !faded.element) {
                    faded.element = true

                    for (view in card.expandedViews) {
                        val duration = card.collapseItemsAnimationDuration
                        view.clearAnimation()
                        // Views are forced visible so the fade to alpha 0 can be seen, and the
                        // listener is given false where the expand branch passes true.
                        view.visibility = View.VISIBLE
                        view.animate()
                                .setStartDelay(0)
                                .setInterpolator(FastOutSlowInInterpolator())
                                .setDuration(duration)
                                .setUpdateListener(null)
                                .setListener(ViewAnimatorToggleListener(view, false))
                                .alpha(0f)
                                .start()
                    }
                    card.onExpandAnimationEnd(false)
                }

                if (fraction >= 1f && !finished.element) {
                    finished.element = true
                    // This mirrors the expand branch, but passes 1 for the collapse direction.
                    card.postDelayed(CardToggleTask(card, 1), 128)
                }
            }
        }
    }
}
