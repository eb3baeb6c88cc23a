/*
 * LSwitchPreference is a two-state preference that uses a switch widget layout and colors the
 * switch from the current theme snapshot each time the row binds. Its init override chooses the
 * widget layout before the shared attribute reading runs. bindViewHolder then colors the switch
 * using appColors.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import pl.bralavia.funnyweather.shared.R
import app.util2.AppUtils
import app.ui.SwitchColors
import app.ui.applySwitchColors

open class LSwitchPreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppUtils.resolveAttrOrDefault(context, R.attr.wrappedSwitchPreferenceStyleAttr, android.R.attr.switchPreferenceStyle),
    defStyleRes: Int = 0
) : LTwoStatePreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Runs from LPreference's init block during construction, before any LSwitchPreference
     * property initializers.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        widgetLayoutResource = R.layout.switch_layout
        super.init(context, attrs, defStyleAttr, defStyleRes)
    }

    override fun bindViewHolder(holder: PreferenceViewHolder) {
        super.bindViewHolder(holder)

        // Unchecked cast: binding fails if switch_layout has no wrap_switch view.
        val switchWidget = holder.findViewById(R.id.wrap_switch) as SwitchCompat
        switchWidget.applySwitchColors(
            SwitchColors(
                appColors.appBar,
                appColors.recyclerText,
                when {
                    // A dark primary color has its brightness scaled by 2.1, and a light one is
                    // lightened by 1.2.
                    app.util4.AppUtils.isDarkColor(appColors.primary) -> app.util4.AppUtils.scaleBrightness(2.1F, appColors.primary)
                    else -> app.util4.AppUtils.lightenColor(1.2f, appColors.primary)
                }
            )
        )
    }
}
