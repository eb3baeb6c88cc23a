package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import pl.bralavia.funnyweather.shared.R

open class SummaryRow(
    context: Context,
    @LayoutRes collapsedLayoutRes: Int,
    @IdRes expandedLayoutResId: Int
)
{
    /**
     * The root is inflated without a parent, so it has no layout params until a container adds it.
     */
    val root: ViewGroup    = LayoutInflater.from(context).inflate(collapsedLayoutRes, null) as ViewGroup
    /**
     * Both lookups throw IllegalArgumentException if the layout lacks the view.
     */
    val textView: TextView     = requireNotNull(root.findViewById<TextView>(R.id.buttonTextView))
    val contentView: View    = requireNotNull(root.findViewById<View>(expandedLayoutResId))

    init {
        // The summary text is initially GONE
        textView.visibility = View.GONE
    }

    /**
     * Sets the summary [text] of this row. If [text] is empty,
     * the summary view will be [hidden][View.GONE]
     */
    fun setSummary(text: CharSequence)
    {
        with(this.textView)
        {
            setText(text)

            // Only a zero-length text hides the view; whitespace-only text stays visible.
            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
