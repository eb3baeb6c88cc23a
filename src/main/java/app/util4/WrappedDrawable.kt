/*
 * A Drawable that draws a wrapped child drawable rotated about a pivot. The angle comes from the
 * level, interpolated between the start and end degrees held in a RotationState. Alpha, tint,
 * bounds, state, visibility and hotspot calls are forwarded to the child, and the child's
 * invalidate and schedule callbacks are re-sent to this wrapper's own callback with the wrapper as
 * the source. The RotationState serves as shared constant state: mutate replaces it with a copy so
 * that later changes stop reaching other instances, and setDrawable keeps its wrappedState in step
 * with the current child.
 */
package app.util4

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable

internal class WrappedDrawable(
  private var drawableState: RotationState?,
  res: Resources?
) : Drawable(), Drawable.Callback {

  /**
   * Guards mutate so that the state copy is made at most once per instance.
   */
  private var mutated: Boolean = false
  /**
   * Supplies the pivots and degrees used for drawing. It starts as the same object as
   * drawableState, and mutate replaces both together.
   */
  private var currentState: RotationState? = drawableState
  private var drawable: Drawable? = null

  init {
    val state = drawableState
    // Without Resources or state, no child is created and drawable stays null until setDrawable is
    // called.
    if (res != null && state != null) {
      val cs = state.wrappedState
      if (cs != null) {
        val dr = cs.newDrawable(res)
        if (dr != null) {
          setDrawable(dr)
        }
      }
    }
  }

  /** Sets the current drawable used to render the content.  */
  fun setDrawable(b: Drawable) {
    val d = drawable
    // The old child's callback is cleared so that it stops reporting invalidations to this
    // wrapper.
    if (d != null) {
      d.callback = null
    }
    drawable = b
    b.callback = this
    // The new child takes on this wrapper's visibility, state, level, bounds and layout direction,
    // so it starts in step with the wrapper.
    b.setVisible(isVisible, true)
    b.state = state
    b.level = level
    b.bounds = bounds
    b.layoutDirection = layoutDirection

    // Keep the shared state pointing at the new drawable's constant state.
    drawableState?.wrappedState = b.constantState

    invalidateSelf()
  }

  override fun canApplyTheme(): Boolean {
    val state = drawableState
    // A theme can be applied if either the shared state accepts one or the base Drawable does.
    return if (state != null && state.canApplyTheme()) {
      true
    } else {
      super.canApplyTheme()
    }
  }

  override fun draw(canvas: Canvas) {
    val dr = drawable!!
    val drawableBounds = dr.bounds
    val width = drawableBounds.right - drawableBounds.left
    val height = drawableBounds.bottom - drawableBounds.top
    val state = currentState!!
    // Relative pivots are fractions of the wrapped drawable's size.
    val pivotXScaled = if (state.pivotXRelative) width * state.pivotX else state.pivotX
    val pivotYScaled = if (state.pivotYRelative) height * state.pivotY else state.pivotY
    // The canvas is saved and then restored to this count, so the rotation affects only the
    // child's drawing.
    val saveCount = canvas.save()
    canvas.rotate(state.currentDegrees, pivotXScaled + drawableBounds.left, pivotYScaled + drawableBounds.top)

    dr.draw(canvas)

    canvas.restoreToCount(saveCount)
  }

  override fun getAlpha(): Int {
    // With no child, alpha reports 255, and the intrinsic sizes below report -1.
    return drawable?.alpha ?: 255
  }

  override fun getChangingConfigurations(): Int {
    // Combines the configuration flags of the base drawable, the shared state and the child.
    return (super.getChangingConfigurations() or (drawableState?.changingConfigurations ?: 0)
        or (drawable?.changingConfigurations ?: 0))
  }

  override fun getConstantState(): Drawable.ConstantState? {
    val state = drawableState
    // Constant state is offered only when it holds a child state it can rebuild from. The current
    // changing configurations are recorded into it first.
    return if (state != null && state.wrappedState != null) {
      drawableState?.changingConfigs = changingConfigurations
      this.drawableState
    } else {
      null
    }
  }

  override fun getHotspotBounds(
    outRect: Rect
  ) {
    val dr = drawable
    if (dr != null) {
      dr.getHotspotBounds(outRect)
    } else {
      // With no child, the hotspot bounds fall back to this wrapper's own bounds.
      outRect.set(bounds)
    }
  }

  override fun getIntrinsicHeight(): Int {
    return drawable?.intrinsicHeight ?: -1
  }

  override fun getIntrinsicWidth(): Int {
    return drawable?.intrinsicWidth ?: -1
  }

  override fun getOpacity(): Int {
    return drawable?.opacity ?: android.graphics.PixelFormat.TRANSPARENT
  }

  override fun getOutline(
    outline: Outline
  ) {
    val drawable = drawable
    if (drawable != null) {
      drawable.getOutline(outline)
    } else {
      super.getOutline(outline)
    }
  }

  override fun getPadding(padding: Rect): Boolean {
    return drawable?.getPadding(padding) == true
  }

  override fun invalidateDrawable(who: Drawable) {
    val callback = this.callback
    // Invalidation from the child is passed up with this wrapper as the source, so the host
    // redraws the rotated wrapper.
    callback?.invalidateDrawable(this)
  }

  override fun isStateful(): Boolean {
    return drawable?.isStateful == true
  }

  override fun mutate(): Drawable {
    // The copy is made only when super.mutate returns this. The child is then mutated too, and its
    // new constant state is stored so that copies rebuild the mutated child.
    if (!mutated && super.mutate() == this) {
      currentState = RotationState(currentState)
      drawableState = currentState
      drawable?.mutate()
      drawableState?.wrappedState = drawable?.constantState
      mutated = true
    }
    return this
  }

  override fun onBoundsChange(bounds: Rect) {
    drawable?.bounds = bounds
  }

  override fun onLayoutDirectionChanged(layoutDirection: Int): Boolean {
    return drawable?.setLayoutDirection(layoutDirection) ?: false
  }

  override fun onLevelChange(level: Int): Boolean {
    applyLevel(level)

    val state = currentState!!
    // Level 0..10000 maps linearly onto fromDegrees..toDegrees. For example, from 0 to 360 at
    // level 2500 gives 0.25 * 360 = 90 degrees. The method returns true regardless of the child's
    // answer, so a redraw is always requested.
    state.currentDegrees = (state.toDegrees - state.fromDegrees) * (level / 10000.0f) + state.fromDegrees

    invalidateSelf()
    return true
  }

  override fun onStateChange(state: IntArray): Boolean {
    val d = drawable
    if (d?.isStateful == true) {
      val changed: Boolean = d.setState(state)
      if (changed) {
        // When the child's state changes, the current bounds are pushed to it again.
        onBoundsChange(bounds)
      }
      return changed
    }
    return false
  }

  override fun scheduleDrawable(
    who: Drawable,
    what: Runnable,
    `when`: Long
  ) {
    val callback = this.callback
    // Scheduling requests from the child are re-sent with this wrapper as the drawable.
    callback?.scheduleDrawable(this, what, `when`)
  }

  override fun setAlpha(alpha: Int) {
    drawable?.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    drawable?.setColorFilter(colorFilter)
  }

  override fun setHotspot(x: Float, y: Float) {
    drawable?.setHotspot(x, y)
  }

  override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
    drawable?.setHotspotBounds(left, top, right, bottom)
  }

  override fun setTintList(tint: ColorStateList?) {
    drawable?.setTintList(tint)
  }

  override fun setTintMode(tintMode: PorterDuff.Mode?) {
    drawable?.setTintMode(tintMode)
  }

  override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
    val superResult = super.setVisible(visible, restart)
    // Both this wrapper and the child are told of the change, and the result is true if either one
    // changed.
    val dResult = drawable?.setVisible(visible, restart) == true
    return superResult || dResult
  }

  override fun unscheduleDrawable(who: Drawable, what: Runnable) {
    val callback = this.callback
    callback?.unscheduleDrawable(this, what)
  }

  private fun applyLevel(level: Int): Boolean {
    // Reports whether the child accepted the new level, and false when there is no child.
    return drawable?.setLevel(level) == true
  }

}
