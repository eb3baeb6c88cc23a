package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import colorutil.isDarkColor
import colorutil.lightenColor
import colorutil.scaleBrightness
import pl.bralavia.funnyweather.shared.R
import hashing.HashCombiner
import app.util2.AppUtils
import widgets.SwitchColors

open class LSwitchPreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppUtils.resolveAttrOrDefault(context, R.attr.wrappedSwitchPreferenceStyleAttr, android.R.attr.switchPreferenceStyle),
    defStyleRes: Int = 0
) : LTwoStatePreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Runs from the base constructor, so this widget layout overrides any set by the superclass
     * constructors.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        widgetLayoutResource = R.layout.switch_layout
        super.init(context, attrs, defStyleAttr, defStyleRes)
    }

    override fun bindViewHolder(holder: PreferenceViewHolder) {
        super.bindViewHolder(holder)

        // The cast throws if the widget layout lacks R.id.wrap_switch.
        val switchWidget = holder.findViewById(R.id.wrap_switch) as SwitchCompat
        HashCombiner.applySwitchColors(
            switchWidget, SwitchColors(
                appColors.appBar,
                appColors.recyclerText,
                when {
                    appColors.primary.isDarkColor() -> scaleBrightness(2.1F, appColors.primary)
                    else -> lightenColor(1.2f, appColors.primary)
                }
            )
        )
    }
}
