/*
 * A preference that previews its stored color in a ColorCircleView widget. init sets the widget
 * layout and, when the key matches a ColorNamer entry, seeds colorValue from ThemeManager.
 * setDefaultValue can replace that value. Binding shows the persisted int, or colorValue when
 * nothing is persisted.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.Keep
import androidx.preference.PreferenceViewHolder

import app.theme.ColorNamer
import app.theme.SharedPrefsStore
import app.theme.ThemeManager

import pl.bralavia.funnyweather.R

class ColorPreference @Keep @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LPreference(context, attributeSet, defStyleAttr, defStyleRes) {
    var colorValue: Int = 0

    override fun bindViewHolder(holder: PreferenceViewHolder) {
        (holder.findViewById(R.id.circle_color_preview) as ColorCircleView).setBackgroundColor(getPersistedInt(colorValue))
    }

    override fun init(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attributeSet, defStyleAttr, defStyleRes)
        widgetLayoutResource = R.layout.circle_preference_widget_layout
        val findEntryForKey = findEntryForKey()
        if (findEntryForKey != null) {
            colorValue = ThemeManager.getInstance().getColor(findEntryForKey, context, SharedPrefsStore.instance)
        }
    }

    fun findEntryForKey(): ColorNamer? {
        // Returns null when no entry's key matches; colorValue then stays 0 unless a default is
        // set.
        return ColorNamer.entries.find { it.key == key }
    }

    override fun setDefaultValue(defaultValue: Any) {
        // A default that is not an Int throws ClassCastException here.
        colorValue = defaultValue as Int
        super.setDefaultValue(defaultValue)
    }

}
