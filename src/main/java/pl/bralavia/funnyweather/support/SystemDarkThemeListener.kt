package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import app.theme.ThemeManager

/**
 * Change listener of the "respect system dark theme" preference: invalidates [themeManager] and
 * accepts the change only when [fragment] allows saving colours.
 */
class SystemDarkThemeListener(
    private val fragment: ColorsSettingsActivity.ColorsSettingsFragment,
    private val themeManager: ThemeManager
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // The theme is invalidated even when darkAllowed is false and the change is
        // rejected.
        themeManager.invalidate()

        return fragment.darkAllowed
    }
}
