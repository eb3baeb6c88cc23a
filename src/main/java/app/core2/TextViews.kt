/*
 * Shows the text view with the given text, or hides it with GONE when the text is null. On null,
 * the old text and colour stay in place.
 */
package app.core2

import android.view.View
import android.widget.TextView

object TextViews {

    @JvmStatic
    fun setTextOrHide(textView: TextView, text: String?) {
        val visibility = if (text == null) {
            android.view.View.GONE
        } else {
            textView.text = text
            android.view.View.VISIBLE
        }
        textView.visibility = visibility
    }

    /**
     * Same as the overload above, but it also sets the text colour, and only when the text is
     * non-null.
     */
    @JvmStatic
    fun setTextOrHide(view: TextView, text: String?, color: Int) {
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.setTextColor(color)
            view.visibility = View.VISIBLE
        }
    }
}
