/*
 * A clickable circular color swatch. It draws a filled circle in the current color and, when
 * selected, adds a shadow disc and a ring around a smaller fill. setBackgroundColor is how a color
 * comes in: it stores the color for click reporting and calls applyColor, which sets the fill and
 * shadow paints and rebuilds the pressed ripple foreground. Clicks pass the stored color to the
 * registered listener.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.Keep

import app.util4.AppUtils
import app.compat.ContextServices

import kotlin.math.roundToInt

class ColorCircleView @Keep @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attributeSet, defStyle), View.OnClickListener {
    /**
     * innerGap is the space between the ring and the fill; both gaps are fixed in init from the
     * display metrics.
     */
    private val innerGap: Int
    /**
     * Sent to the listener on click; only setBackgroundColor assigns it, and the init-time
     * applyColor does not.
     */
    private var color: Int = 0
    /**
     * outerGap is the space between the shadow's edge and the ring.
     */
    private val outerGap: Int
    private val shadowPaint: Paint = Paint(1).apply { isAntiAlias = true }
    private var colorChosenListener: app.dialog.OnColorChosenListener? = null
    private val ringPaint: Paint = Paint(1).apply { isAntiAlias = true; color = -0x1 }
    private val fillPaint: Paint = Paint(1).apply { isAntiAlias = true }
    private var selected: Boolean = false

    init {
        val displayMetrics = resources.displayMetrics
        this.innerGap = TypedValue.applyDimension(1, 3.0f, displayMetrics).toInt()
        this.outerGap = TypedValue.applyDimension(1, 5.0f, displayMetrics).toInt()
        isClickable = true
        applyColor(-12303292)
        // ViewGroups skip onDraw by default, so without this the circle is never painted.
        setWillNotDraw(false)
        setOnClickListener(this)
    }

    override fun onClick(v: View) {
        colorChosenListener?.onColorChosen(color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: at width 100 with gaps of 5 and 3 pixels, selected gives shadow 50, ring 45 and
        // fill 42; unselected gives fill 50.
        var min = this.measuredWidth / 2
        var paint: Paint
        if (selected) {
            val outerRadius = min - outerGap
            min = outerRadius - innerGap
            // The shadow is drawn first at the full half-width, so the ring and fill paint over
            // it.
            canvas.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (this.measuredWidth / 2).toFloat(), shadowPaint)
            paint = ringPaint
            canvas.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), outerRadius.toFloat(), paint)
            paint = fillPaint
            canvas.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), min.toFloat(), paint)
        } else {
            paint = fillPaint
            canvas.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), min.toFloat(), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is forced to the width, so the width-based radius also fits vertically.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth())
    }

    @Deprecated("")
    override fun setActivated(activated: Boolean) {
        throw UnsupportedOperationException("This method is unsupported")
    }

    @Deprecated("")
    override fun setBackground(background: Drawable) {
        throw UnsupportedOperationException("This method is unsupported")
    }

    override fun setBackgroundColor(color: Int) {
        this.color = color
        applyColor(color)
        // The selection ring and new paints need both a layout and a redraw.
        requestLayout()
        invalidate()
    }

    override fun setBackgroundResource(resId: Int) {
        setBackgroundColor(ContextServices.getColor(context, resId))
    }

    fun setOnColorChosenListener(listener: app.dialog.OnColorChosenListener?) {
        colorChosenListener = listener
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected
        requestLayout()
        invalidate()
    }

    fun applyColor(color: Int) {
        fillPaint.color = color
        val shadow = AppUtils.lightenColor(0.9f, color)
        shadowPaint.color = shadow
        val darker = AppUtils.lightenColor(1.1f, color)
        val shapeDrawable = ShapeDrawable(OvalShape())
        // The overlay keeps 70% of the shade's alpha; for example, 255 becomes 179 (178.5
        // rounded).
        shapeDrawable.paint.color = Color.argb((Color.alpha(darker) * 0.7f).roundToInt(), Color.red(darker), Color.green(darker), Color.blue(darker))
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(intArrayOf(16842919), shapeDrawable)
        // The oval shows only in the single listed state, and the ripple uses the same lightened
        // color; no mask is set.
        foreground = RippleDrawable(ColorStateList(arrayOf(intArrayOf(16842919)), intArrayOf(AppUtils.lightenColor(1.1f, color))), stateListDrawable, null)
    }

}
