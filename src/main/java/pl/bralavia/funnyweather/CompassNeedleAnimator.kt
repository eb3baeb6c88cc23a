/*
 * Rotates a compass image view to follow a heading. setRotation animates the view to the negated
 * angle, converted to degrees, over 128 ms and skips changes under 0.10 rad; resetRotation
 * animates back to zero. Both first reapply the fixed offset to the CompassDrawable and invalidate
 * only when setAngle reports a change.
 */
package pl.bralavia.funnyweather

import android.widget.ImageView
import kotlin.math.abs
import pl.bralavia.funnyweather.utils.CompassDrawable

class CompassNeedleAnimator(
    private val imageView: ImageView,
    private val rotationOffset: Float,
) {
    private val compassDrawable: CompassDrawable

    private var rotation = 0f

    init {
        // Throws ClassCastException if the view's drawable is not a CompassDrawable.
        compassDrawable = imageView.drawable as CompassDrawable
    }

    fun resetRotation() {
        val needsRedraw = compassDrawable.setAngle(rotationOffset)
        if (needsRedraw) imageView.invalidate()

        rotation = 0f
        imageView.animate()
            .rotation(0f)
            .setDuration(128)
            .start()
    }

    // The angle is in radians; the view is rotated the opposite way, in degrees
    fun setRotation(radians: Float) {
        val needsRedraw = compassDrawable.setAngle(rotationOffset)
        if (needsRedraw) imageView.invalidate()

        val delta = abs(radians - rotation)
        // Example: last 1.00, new 1.05 gives delta 0.05, so it is skipped and rotation stays 1.00;
        // a later 1.11 passes because drift is measured from the last applied angle.
        if (delta < 0.10f) return
        rotation = radians

        imageView.animate()
            .rotation(-(radians / Math.PI * 180).toFloat())
            .setDuration(128)
            .start()
    }
}
