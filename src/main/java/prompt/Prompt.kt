/*
 * Shows the prompt as a full-window PromptView added to the activity's decor view, and keeps the
 * public state and the attached view in state and overlay. The view recomputes its geometry from
 * the target on every draw, then paints the dim circle, the focal circle, the icon or a copy of
 * the target, and the text. Touches and the back key end in setState calls and in finish or
 * dismiss, which both go through close. A prompt can be shown again once it is finished or
 * dismissed.
 */
package prompt

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * A discovery (tap-target) prompt: dims the screen around [target] with a circle of [backgroundColor], highlights the
 * target in a focal circle of [focalColor] and shows [primaryText] and [secondaryText] beside it. Tapping the target
 * finishes the prompt; a tap elsewhere dismisses it when [dismissOnTouchOutside]; back always dismisses it.
 * [stateListener] gets every state change ([STATE_FOCAL_PRESSED] and [STATE_DISMISSED] among them).
 */
class Prompt(private val activity: Activity) {
    /** Its JVM setter is renamed, so Java's setTarget(View) is the function below. */
    @set:JvmName("assignTarget")
    var target: View? = null
    var backgroundColor: Int = 0xF0000000.toInt()
    var focalColor: Int = 0xFFFFFFFF.toInt()
    var primaryText: CharSequence? = null
    var secondaryText: CharSequence? = null
    var primaryTextColor: Int = 0xFFFFFFFF.toInt()
    var secondaryTextColor: Int = 0xB3FFFFFF.toInt()
    /** Drawn in the focal circle instead of the target view (e.g. a copy of a toolbar icon). */
    var iconDrawable: Drawable? = null
    /** Touches outside the prompt do not reach the views below it. */
    var captureTouch: Boolean = false
    /**
     * Also decides whether an outside tap on release is consumed: with dismissal on and
     * captureTouch off, it falls through.
     */
    var dismissOnTouchOutside: Boolean = true
    var stateListener: PromptStateListener? = null

    /**
     * Written only through setState, so the listener hears every change.
     */
    var state: Int = STATE_NOT_SHOWN
        private set

    /**
     * The attached view while shown, null otherwise; close clears it first, so a second finish or
     * dismiss does nothing.
     */
    private var overlay: PromptView? = null

    fun setTarget(view: View) {
        target = view
    }

    /** Shows the prompt over the activity's window; does nothing without a laid-out target. */
    fun show() {
        // Ignored while revealed or closing, so a second show cannot stack two overlays.
        if (state != STATE_NOT_SHOWN && state != STATE_DISMISSED && state != STATE_FINISHED) return
        val anchor = target ?: return
        // A zero-width target or a finishing activity makes show return with no state change and
        // no listener call.
        if (anchor.width == 0 || activity.isFinishing) return
        val decor = activity.window.decorView as ViewGroup
        val view = PromptView(activity, anchor)
        overlay = view
        decor.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Focus lets dispatchKeyEvent see the back key.
        view.requestFocus()
        setState(STATE_REVEALED)
    }

    /** Removes the prompt after the target was pressed. */
    fun finish() = close(STATE_FINISHING, STATE_FINISHED)

    /** Removes the prompt without the target having been pressed. */
    fun dismiss() = close(STATE_DISMISSING, STATE_DISMISSED)

    private fun close(during: Int, end: Int) {
        val view = overlay ?: return
        overlay = null
        // The listener sees the closing state while the view is still attached, then the end state
        // after its removal.
        setState(during)
        (view.parent as? ViewGroup)?.removeView(view)
        setState(end)
    }

    private fun setState(newState: Int) {
        state = newState
        stateListener?.onStateChanged(this, newState)
    }

    @SuppressLint("ViewConstructor")
    private inner class PromptView(context: Context, private val anchor: View) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val primaryPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        private val secondaryPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        private val density = resources.displayMetrics.density
        private val location = IntArray(2)
        private val ownLocation = IntArray(2)
        private var focalX = 0f
        private var focalY = 0f
        private var focalRadius = 0f
        private var outerRadius = 0f
        private var primaryLayout: StaticLayout? = null
        private var secondaryLayout: StaticLayout? = null
        private var textLeft = 0f
        private var textTop = 0f

        init {
            isFocusable = true
            isFocusableInTouchMode = true
            primaryPaint.textSize = 20 * resources.displayMetrics.scaledDensity
            primaryPaint.isFakeBoldText = true
            secondaryPaint.textSize = 16 * resources.displayMetrics.scaledDensity
        }

        /**
         * Maps the target's window position into this view's coordinates; e.g. a 48 by 48 px
         * target at window 100,300 under an overlay at 0,0 with density 2 gives a focus of 124,324
         * and a radius of 24 + 40 = 64.
         */
        private fun layoutPrompt() {
            anchor.getLocationInWindow(location)
            getLocationInWindow(ownLocation)
            focalX = location[0] - ownLocation[0] + anchor.width / 2f
            focalY = location[1] - ownLocation[1] + anchor.height / 2f
            focalRadius = max(anchor.width, anchor.height) / 2f + 20 * density
            val margin = 40 * density
            // At most 360 dp minus the 40 dp margin, and at least 1 px so StaticLayout gets a
            // positive width; e.g. a 1080 px wide view at density 3 gives 1080 - 120 = 960.
            val textWidth = (min(width.toFloat(), 360 * density) - margin).toInt().coerceAtLeast(1)
            primaryPaint.color = primaryTextColor
            secondaryPaint.color = secondaryTextColor
            primaryLayout = primaryText?.let { makeLayout(it, primaryPaint, textWidth) }
            secondaryLayout = secondaryText?.let { makeLayout(it, secondaryPaint, textWidth) }
            val textHeight = (primaryLayout?.height ?: 0) + (secondaryLayout?.height ?: 0) + 8 * density
            // The text goes below the target in the upper half of the screen, above it in the lower half.
            textLeft = (focalX - textWidth / 2f).coerceIn(margin / 2, max(margin / 2, width - textWidth - margin / 2))
            textTop = if (focalY < height / 2f) focalY + focalRadius + 16 * density
            else focalY - focalRadius - 16 * density - textHeight
            val corners = listOf(textLeft to textTop, textLeft + textWidth to textTop,
                textLeft to textTop + textHeight, textLeft + textWidth to textTop + textHeight)
            // The dim circle reaches the farthest corner of the text block plus 24 dp, so all of
            // the text sits on it.
            outerRadius = corners.maxOf { (x, y) -> hypot(x - focalX, y - focalY) } + 24 * density
        }

        private fun makeLayout(text: CharSequence, paint: TextPaint, width: Int): StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build()

        override fun onDraw(canvas: Canvas) {
            // Recomputed on each draw, so target moves and property changes apply on the next
            // redraw.
            layoutPrompt()
            paint.color = backgroundColor
            canvas.drawCircle(focalX, focalY, outerRadius, paint)
            paint.color = focalColor
            canvas.drawCircle(focalX, focalY, focalRadius, paint)
            val icon = iconDrawable
            if (icon != null) {
                // The icon gets the target's own size, centred on the focus.
                val w = anchor.width / 2
                val h = anchor.height / 2
                icon.setBounds((focalX - w).toInt(), (focalY - h).toInt(), (focalX + w).toInt(), (focalY + h).toInt())
                icon.draw(canvas)
            } else {
                canvas.save()
                canvas.translate(focalX - anchor.width / 2f, focalY - anchor.height / 2f)
                // Paints the live target, so the focal circle shows its current look.
                anchor.draw(canvas)
                canvas.restore()
            }
            canvas.save()
            canvas.translate(textLeft, textTop)
            primaryLayout?.let {
                it.draw(canvas)
                // Leaves the same 8 dp gap that textHeight counts.
                canvas.translate(0f, it.height + 8 * density)
            }
            secondaryLayout?.draw(canvas)
            canvas.restore()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Returning false on an outside down lets the gesture go to the views below;
            // dismissal, if on, has already run.
            if (event.actionMasked == MotionEvent.ACTION_DOWN && !captureTouch &&
                hypot(event.x - focalX, event.y - focalY) > outerRadius) {
                setState(STATE_NON_FOCAL_PRESSED)
                if (dismissOnTouchOutside) dismiss()
                return false
            }
            // Every other event is consumed; only the release decides between a press, nothing and
            // an outside tap.
            if (event.actionMasked != MotionEvent.ACTION_UP) return true
            val distance = hypot(event.x - focalX, event.y - focalY)
            return when {
                distance <= focalRadius -> {
                    // The listener hears the press before the target's click runs and before
                    // finish.
                    setState(STATE_FOCAL_PRESSED)
                    anchor.performClick()
                    finish()
                    true
                }
                // Taps on the dim area between the two circles are swallowed.
                distance <= outerRadius -> true
                else -> {
                    setState(STATE_NON_FOCAL_PRESSED)
                    if (dismissOnTouchOutside) dismiss()
                    captureTouch || !dismissOnTouchOutside
                }
            }
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // Only the release of back dismisses; its down event and other keys get the default
            // handling.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                setState(STATE_BACK_BUTTON_PRESSED)
                dismiss()
                return true
            }
            return super.dispatchKeyEvent(event)
        }
    }

    /**
     * Values passed to PromptStateListener; their numbers do not follow the order the states occur
     * in, e.g. FINISHING is 7 but FINISHED is 4.
     */
    companion object {
        const val STATE_NOT_SHOWN = 0
        const val STATE_REVEALING = 1
        const val STATE_REVEALED = 2
        const val STATE_FOCAL_PRESSED = 3
        const val STATE_FINISHED = 4
        const val STATE_DISMISSING = 5
        const val STATE_DISMISSED = 6
        const val STATE_FINISHING = 7
        const val STATE_NON_FOCAL_PRESSED = 8
        const val STATE_BACK_BUTTON_PRESSED = 9
    }
}
