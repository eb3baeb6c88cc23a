/*
 * Shows a BitmapDrawable inside a plain Drawable that forwards drawing, sizes, padding, outline,
 * hotspot, level, layout direction and state to it. Bounds reach the delegate only through
 * onBoundsChange, and state changes re-apply the current bounds. As a Drawable.Callback,
 * invalidate and schedule requests are passed on to this wrapper's own callback with the wrapper
 * as their source. The setters that the doc comment lists do nothing, so getAlpha and
 * getColorFilter keep reporting the delegate's unchanged values.
 */
package app.util2

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import org.xmlpull.v1.XmlPullParser

/**
 * Wraps a drawable and ignores theme, alpha, color filter, tint and visibility changes.
 */
class BitmapDrawableWrapper(bitmap: BitmapDrawable) : Drawable(), Drawable.Callback {
    /**
     * Every forwarding override reads from or writes to this one instance.
     */
    private val delegate: Drawable = bitmap
    override fun applyTheme(t: Resources.Theme) {}

    override fun draw(canvas: Canvas) {
        delegate.draw(canvas)
    }

    override fun getAlpha(): Int {
        return delegate.alpha
    }

    override fun getChangingConfigurations(): Int {
        // Merges the wrapper's flags with the bitmap's flags, so a configuration change that
        // affects either one is reported.
        return super.getChangingConfigurations() or delegate.changingConfigurations
    }

    override fun getColorFilter(): ColorFilter? {
        return delegate.colorFilter
    }

    /**
     * With no constant state, the wrapper cannot be recreated through ConstantState.newDrawable.
     */
    override fun getConstantState(): Drawable.ConstantState? {
        return null
    }

    override fun getHotspotBounds(b: Rect) {
        delegate.getHotspotBounds(b)
    }

    override fun getIntrinsicHeight(): Int {
        return delegate.intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return delegate.intrinsicWidth
    }

    override fun getOpacity(): Int {
        return delegate.opacity
    }

    override fun getOutline(outline: Outline) {
        delegate.getOutline(outline)
    }

    override fun getPadding(pad: Rect): Boolean {
        return delegate.getPadding(pad)
    }

    /**
     * Inflating from XML does nothing; the only content is the bitmap passed to the constructor.
     */
    override fun inflate(
        r: Resources,
        parser: XmlPullParser,
        attrs: AttributeSet,
        theme: Resources.Theme?
    ) {
    }

    /**
     * Invalidation is reported with this wrapper as the source, so whoever holds the wrapper
     * redraws it.
     */
    override fun invalidateDrawable(who: Drawable) {
        val callback = getCallback()
        callback?.invalidateDrawable(this)
    }

    override fun isStateful(): Boolean {
        return delegate.isStateful
    }

    /**
     * Returns the same object and does not mutate the delegate, so any state the bitmap shares is
     * left shared.
     */
    override fun mutate(): Drawable {
        return this
    }

    /**
     * Without this copy, the delegate would keep drawing at its old bounds.
     */
    override fun onBoundsChange(bounds: Rect) {
        delegate.bounds = bounds
    }

    override fun onLayoutDirectionChanged(layoutDirection: Int): Boolean {
        return delegate.setLayoutDirection(layoutDirection)
    }

    override fun onLevelChange(level: Int): Boolean {
        return delegate.setLevel(level)
    }

    /**
     * Only a stateful delegate gets the new state. A true result tells the caller to redraw; a
     * non-stateful delegate always yields false.
     */
    override fun onStateChange(state: IntArray): Boolean {
        if (delegate.isStateful) {
            val changed = delegate.setState(state)
            if (changed) {
                onBoundsChange(this.bounds)
            }
            return changed
        }
        return false
    }

    /**
     * Scheduling is forwarded with the wrapper as the drawable, matching how invalidateDrawable
     * works.
     */
    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        val cb = callback
        cb?.scheduleDrawable(this, what, `when`)
    }

    /**
     * Because these setters do nothing, the matching getters above still return the delegate's own
     * alpha and filter.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(filter: ColorFilter?) {}

    override fun setHotspot(x: Float, y: Float) {
        delegate.setHotspot(x, y)
    }

    override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
        delegate.setHotspotBounds(left, top, right, bottom)
    }

    override fun setTintList(tint: ColorStateList?) {}
    override fun setTintMode(tintMode: PorterDuff.Mode?) {}
    /**
     * super is not called, so isVisible keeps its current value, and false reports that nothing
     * changed.
     */
    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        return false
    }

    /**
     * Unscheduling uses the wrapper as the source, just as scheduleDrawable does.
     */
    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        val cb = callback
        cb?.unscheduleDrawable(this, what)
    }
}
