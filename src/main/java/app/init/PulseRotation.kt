package app.init

import android.widget.ImageView
import app.intro.PulseAnimatorListener
import app.numeric.MutableInt

/** The little shake of the intro images: rotations that alternate in sign until the counter runs out. */
object PulseRotation {

    @JvmStatic
    fun rotateView(angle: Float, counter: MutableInt, view: ImageView) {
        // The sign alternates with the counter's parity: an even value rotates to +angle, an
        // odd value to −angle.
        val target = if (counter.value % 2 == 0) 0.0f + angle else 0.0f - angle
        // The last rotation (back to 0f) ends the shake: it carries no listener.
        view.animate().rotation(target).setDuration(64L).setListener(if (angle != 0f) PulseAnimatorListener(angle, counter, view) else null)
    }
}
