package pl.bralavia.funnyweather.utils

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * Draws the wrapped needle drawable turned by [angle] degrees clockwise around its centre
 * (e.g. the wind bearing); the view holding it is rotated separately for the device heading.
 */
class CompassDrawable(needle: Drawable) : DrawableWrapper(needle) {

    var angle: Float = 0f
        private set

    /** Sets the needle angle in degrees; returns true when it changed and the view must be redrawn. */
    fun setAngle(degrees: Float): Boolean {
        if (degrees == angle) return false
        angle = degrees
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val save = canvas.save()
        canvas.rotate(angle, b.exactCenterX(), b.exactCenterY())
        super.draw(canvas)
        canvas.restoreToCount(save)
    }
}
