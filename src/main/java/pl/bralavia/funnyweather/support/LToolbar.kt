/*
 * A MaterialToolbar that finds its own title and subtitle TextViews and restyles them: a bold
 * title, a 13sp subtitle, and a title that is 20sp alone but 15sp beside a subtitle. Each view is
 * found by briefly showing a placeholder text and picking the child that displays it. Every later
 * subtitle change, including the resource-id overload, goes through setSubtitle(CharSequence?) so
 * the title size follows.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.Keep
import com.google.android.material.appbar.MaterialToolbar
import androidx.core.view.children

class LToolbar @Keep @JvmOverloads constructor(
    // default style attribute resource id
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 2130969944
) : MaterialToolbar(context, attrs, defStyleAttr)
{
    private val titleView: TextView

    init {
        val originalTitle = this.title
        val originalSubtitle = this.subtitle
        // The original title is restored in finally, so it survives even when no child matches and
        // findTitleView throws.
        titleView = try {
            title = "(sub)title"
            findTitleView()
        } finally {
            title = originalTitle
        }
        val subtitleView = try {
            subtitle = "(sub)title"
            findTitleView()
        } finally {
            subtitle = originalSubtitle
        }
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        subtitleView.textSize = 13f
        setTitleSize(subtitle)
    }

    @Suppress("SENSELESS_COMPARISON")
    private fun setTitleSize(seq: CharSequence?) {
        // The base constructor may call setSubtitle before titleView is assigned; init sets the size later.
        if (titleView == null) return
        // Example: subtitle "Warsaw" gives a 15sp title, while null or "" gives 20sp.
        titleView.textSize = if ( seq.isNullOrEmpty() ) 20f else 15f
    }

    override fun setSubtitle(resId: Int) {
        setSubtitle(context.getString(resId))
    }

    // Finds the child text view currently showing the "(sub)title" placeholder text
    fun findTitleView(): TextView = children
        .filter { it is TextView }
        .firstOrNull { (it as TextView).text == "(sub)title" } as TextView?
            ?: error("No title text view!")

    override fun setSubtitle(subtitle: CharSequence?) {
        super.setSubtitle(subtitle)
        setTitleSize(subtitle)
    }
}
