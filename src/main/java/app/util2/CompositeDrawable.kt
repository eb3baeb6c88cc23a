/*
 * Draws two drawables stacked: the first is wrapped in a WrappedDrawable whose level setAngle
 * drives, and the second is painted over it. Both share this drawable's bounds, alpha and color
 * filter, which are pushed to each layer whenever they are set. The intrinsic size comes from the
 * overlay alone, and the opacity combines both layers.
 */
package app.util2

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import app.util4.RotationState
import app.util4.WrappedDrawable

class CompositeDrawable(layer1: Drawable, layer2: Drawable) : Drawable() {
    private val layers: WrappedDrawable
    internal val overlay: Drawable
    private var colorFilter: ColorFilter? = null
    private var alpha: Int
    init {
        layers = WrappedDrawable(RotationState(null), null)
        layers.setDrawable(layer1)
        overlay = layer2
        // The starting alpha is taken from the first layer, not the overlay.
        alpha = layer1.alpha
    }

    override fun draw(canvas: Canvas) {
        // Bounds are copied into both layers on every draw so they cover the same area; drawing
        // the overlay second puts it on top.
        layers.setBounds(getBounds())
        overlay.setBounds(getBounds())
        layers.draw(canvas)
        overlay.draw(canvas)
    }

    override fun getAlpha(): Int {
        return alpha
    }

    override fun getColorFilter(): ColorFilter? {
        return colorFilter
    }

    /**
     * The size comes only from the overlay, so a larger first layer is scaled into the overlay's
     * size.
     */
    override fun getIntrinsicHeight(): Int {
        return overlay.getIntrinsicHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return overlay.getIntrinsicWidth()
    }

    @SuppressLint("WrongConstant")
    override fun getOpacity(): Int {
        // resolveOpacity merges both layers' opacity values into a single value for the pair.
        return resolveOpacity(layers.getOpacity(), overlay.getOpacity())
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        layers.alpha = alpha
        overlay.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
        layers.colorFilter = colorFilter
        overlay.colorFilter = colorFilter
    }

    // maps an angle in degrees (0..360) onto the drawable level range (0..10000)
    fun setAngle(angle: Float): Boolean{
        // For example, 90 degrees gives 90*10000/360 = 2500, and 45.5 gives 1263.8, which
        // truncates to 1263; the result is true when the level change altered the wrapped
        // drawable.
        val level = angle * 10_000 / 360
        return layers.setLevel(level.toInt())
    }
}
