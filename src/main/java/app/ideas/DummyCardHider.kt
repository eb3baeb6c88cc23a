package app.ideas

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Hides the dummy card only after the fade started by DummyAdapter finishes. */
class DummyCardHider(val holder: DummyViewHolder) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        holder.card.visibility = View.GONE
    }
}
