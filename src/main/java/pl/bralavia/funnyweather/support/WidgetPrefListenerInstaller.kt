package pl.bralavia.funnyweather.support

import androidx.preference.Preference

/** Gives a widget preference the listener that redraws the widgets when it changes. */
class WidgetPrefListenerInstaller(
    private val fragment: WidgetSettingsActivity.WidgetPreferencesFragment
) : (Preference) -> Unit {

    override fun invoke(pref: Preference) {
        pref.onPreferenceChangeListener = WidgetPrefChangeListener(fragment)
    }
}
