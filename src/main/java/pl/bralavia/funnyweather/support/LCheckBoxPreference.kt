/*
 * A check box preference built on LTwoStatePreference that swaps in a widget layout without a
 * divider and hides the divider view when binding. The default style attribute comes from
 * AppUtils.resolveAttrOrDefault, which is passed the platform checkBoxPreferenceStyle as its
 * fallback.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import androidx.preference.PreferenceViewHolder
import app.util2.AppUtils
import pl.bralavia.funnyweather.R

/**
 * Check box preference that hides the divider next to its widget.
 */
class LCheckBoxPreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppUtils.resolveAttrOrDefault(
        context,
        2130968775,
        android.R.attr.checkBoxPreferenceStyle
    ),
    defStyleRes: Int = 0
) : LTwoStatePreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun bindViewHolder(holder: PreferenceViewHolder) {
        super.bindViewHolder(holder)
        // findViewById returns null when the bound layout has no view with this id, and the check
        // lets binding go on in that case.
        val checkbox = holder.findViewById(R.id.check_box_preference_divider)
        if (checkbox != null) {
            checkbox.visibility = View.GONE
        }
    }

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)
        // This is assigned after super.init, so this layout replaces any widget layout the parent
        // set there.
        widgetLayoutResource = R.layout.layout_check_box_preference_nodivider
    }
}
