package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.SearchView
import pl.bralavia.funnyweather.shared.R

class LSearchView @Keep @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.themedSearchViewStyleAttr
): SearchView(context, attrs, defStyleAttr) {

    override fun onActionViewCollapsed() {
        // Empties the query and puts the cursor at the end of the empty text, which is position 0;
        // clears the focus and restores the collapsed views and IME options.
        super.onActionViewCollapsed()
        // The view then ends iconified.
        setIconified(true)
    }
}
