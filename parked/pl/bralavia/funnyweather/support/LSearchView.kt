package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.SearchView
import pl.bralavia.funnyweather.shared.R

class LSearchView @Keep @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.themedSearchViewStyleAttr
): SearchView(context, attrs, defStyleAttr) {

    override fun d() {
        val query = p
        // Empties the query and puts the cursor at the end of the empty text, which is position 0.
        // The view then ends iconified.
        query.setText("")
        query.setSelection(query.length())
        c0 = ""

        clearFocus()
        x(true)

        query.imeOptions = e0

        d0 = false
        setIconified(true)
    }
}
