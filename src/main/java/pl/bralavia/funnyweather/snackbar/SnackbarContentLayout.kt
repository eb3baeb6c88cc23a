/*
 * Builds the snackbar content in code as one horizontal row: a padded message that fills the free
 * width, then a borderless action button that stays hidden until made visible. The snackbar runs
 * the enter and exit fades through ContentViewCallback.
 */
package pl.bralavia.funnyweather.snackbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import snackbar.internal.ContentViewCallback

/** Default snackbar content: the message and an optional action button in one row. */
class SnackbarContentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ContentViewCallback {

    private val messageView = TextView(context)
    private val actionView = Button(context, null, android.R.attr.borderlessButtonStyle)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 16 dp is converted to pixels for the screen density, so at density 3 this is 48 px on
        // each side.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        messageView.setPadding(padding, padding, padding, padding)
        // Zero width with weight 1 lets the message take whatever width the action button leaves.
        addView(messageView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        actionView.visibility = GONE
        addView(actionView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun getMessageView(): TextView = messageView

    fun getActionView(): Button = actionView

    override fun animateContentIn() {
        fade(0f, 1f, CONTENT_FADE_DURATION)
    }

    override fun animateContentOut() {
        fade(1f, 0f, 0L)
    }

    /**
     * delay is only the start delay. Fade-in waits 128 ms and then fades over 128 ms, while
     * fade-out starts at once. A GONE action button is not animated.
     */
    private fun fade(from: Float, to: Float, delay: Long) {
        messageView.alpha = from
        messageView.animate().alpha(to).setDuration(CONTENT_FADE_DURATION).setStartDelay(delay).start()
        if (actionView.visibility == VISIBLE) {
            actionView.alpha = from
            actionView.animate().alpha(to).setDuration(CONTENT_FADE_DURATION).setStartDelay(delay).start()
        }
    }

    internal companion object {
        const val CONTENT_FADE_DURATION = 128L
    }
}
