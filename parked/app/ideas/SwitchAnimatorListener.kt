/*
 * Runs a different reset or notification for each `kind`, casting `target` to the type that kind
 * expects when a start, end, cancel or repeat callback fires. Each callback switches on `kind`
 * separately. A kind that a callback doesn't handle falls through to the adapter's empty default.
 * Kinds 5 and 6 do the same work on cancel as on end. Kind 6 disables its views at start and
 * re-enables them afterwards. Kind 3 forwards start and end to a snapshot of a `ProgressPanel`'s
 * listeners.
 */
package app.ideas

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import androidx.appcompat.widget.ActionBarOverlayLayout
import com.google.android.gms.ads.internal.overlay.zzs
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.textfield.I_2
import com.google.android.material.transformation.ExpandableTransformationBehavior
import app.anim.AnimatorHolder
import app.core.AdLoadTracker
import app.progress.ProgressPanel
import app.weather.icons.IconAnimator
import app.weather.icons.IconListener

/**
 * Animation listener whose behaviour is selected by [kind]; [target] is the object it acts on.
 * The app kinds live in DummyCardHider (0) and SnackbarShowListener (9).
 */
class SwitchAnimatorListener(
    val target: Any,
    val kind: Int
) : AnimatorListenerAdapter() {

    /**
     * Only kinds 5 and 6 react to cancel. The framework also calls `onAnimationEnd` after a
     * cancel, so their resets run twice and must stay idempotent.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            5 -> {
                // The cast throws `ClassCastException` if `target` isn't the type this kind
                // expects, so callers must pair each kind with a matching target.
                val layout = target as ActionBarOverlayLayout
                layout.w = null
                layout.j = false
            }
            6 -> {
                val overlay = target as zzs
                overlay.setEnabled(true)
                overlay.a.setEnabled(true)
            }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            2 -> {
                (target as AdLoadTracker).onAnimationFinished()
                // Detaching after the first end stops a reused animator from calling the tracker
                // again.
                animation.removeListener(this)
            }
            3 -> {
                val panel = target as ProgressPanel
                // The listeners are copied first, so a listener that adds or removes listeners
                // during its callback doesn't break the iteration. Every entry must be an
                // `IconListener`, or the cast throws.
                val snapshot = ArrayList(panel.listeners)
                snapshot.forEach { (it as IconListener).onEnd(panel) }
            }
            4 -> (target as ExpandableTransformationBehavior).a = null
            5 -> {
                val layout = target as ActionBarOverlayLayout
                layout.w = null
                layout.j = false
            }
            6 -> {
                val overlay = target as zzs
                overlay.setEnabled(true)
                overlay.a.setEnabled(true)
            }
            7 -> {
                val holder = target as AnimatorHolder
                // The field is cleared only if it still holds this exact animator (reference
                // check). If a newer animator was stored in the meantime, it is kept.
                if (holder.animator as ValueAnimator? === animation) {
                    holder.animator = null
                }
            }
            8 -> {
                val helper = target as I_2
                helper.p()
                helper.q.start()
            }
            10 -> (target as HideBottomViewOnScrollBehavior).g = null
            else -> super.onAnimationEnd(animation)
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        when (kind) {
            1 -> {
                super.onAnimationRepeat(animation)
                val animator = target as IconAnimator
                // The index wraps around the frame count. With 4 frames, index 3 becomes (3+1)%4 =
                // 0. `frames` must be non-empty, or the modulo divides by zero.
                animator.frameIndex = (animator.frameIndex + 1) % animator.spec.frames.size
                animator.frameChanged = true
            }
            else -> super.onAnimationRepeat(animation)
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            3 -> {
                val panel = target as ProgressPanel
                val snapshot = ArrayList(panel.listeners)
                snapshot.forEach { (it as IconListener).onStart(panel) }
            }
            // Both views stay disabled while the animation runs. The end and cancel branches
            // enable them again.
            6 -> {
                val overlay = target as zzs
                overlay.setEnabled(false)
                overlay.a.setEnabled(false)
            }
            else -> super.onAnimationStart(animation)
        }
    }
}
