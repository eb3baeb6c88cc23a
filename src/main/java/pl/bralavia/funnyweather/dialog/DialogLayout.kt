/*
 * A FrameLayout that shows the root view of at most one SummaryRow, replacing its children
 * whenever layout is set.
 */
package pl.bralavia.funnyweather.dialog

import app.dialog.SummaryRow

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.Keep

class DialogLayout @Keep @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    var layout: SummaryRow? = null
        set(layout) {
            // Setting the same row again does nothing, so its root is not removed and re-added;
            // setting null only clears the children.
            if (field != layout) {
                field = layout
                removeAllViews()
                if (layout != null) addView(layout.root)
            }
        }
}
