/*
 * A vertical layout with a centered icon above a centered three-line message, shown when the
 * phrase list has nothing to display. Text is looked up through UiCensorship when the view is
 * created and on every setMode call. setMode chooses between the "empty pool" and "no results"
 * messages, and setColor tints the icon and the text together.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import app.util4.AppUtils
import kotlin.jvm.JvmOverloads
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.shared.R as SharedR

class PhrasesEmptyStateView @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Both messages are obtained through this helper rather than read directly from resources.
     */
    private val themeHelper: UiCensorship = LocaleHelper.getLocalizedStrings(context)
    /**
     * The icon and text children receive the same attrs and defStyleAttr that were passed to this
     * view.
     */
    private val iconView: ImageView = ImageView(context, attrs, defStyleAttr)
    private val messageView: TextView = TextView(context, attrs, defStyleAttr)

    init {
        orientation = VERTICAL
        addView(iconView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            })
        addView(messageView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                // A 16 dp gap between icon and message, converted to pixels.
                topMargin = AppUtils.dpToPx(context, 16)
            })
        // setLines fixes the message height at three lines, whichever message is shown.
        messageView.setLines(3)
        messageView.setGravity(Gravity.CENTER)
        iconView.setImageResource(R.drawable.ic_message_text_24dp)
        // The initial text is the same message that setMode(false) sets.
        messageView.text = themeHelper.getCensoredString(messageView.context, SharedR.string.cust_phrases_empty)
    }

    fun setColor(color: Int) {
        messageView.setTextColor(color)
        // The color filter tints the icon with the same color as the text.
        iconView.setColorFilter(color)
    }

    /**
     * true selects the "no results" message and false the "empty" message.
     */
    fun setMode(filtered: Boolean) {
        messageView.text = themeHelper.getCensoredString(messageView.context,
            if (filtered) SharedR.string.cust_phrases_no_results else SharedR.string.cust_phrases_empty
        )
    }
}
