package pl.bralavia.funnyweather.support

import androidx.preference.Preference

/** Change listener of the "zenith_ui" and "zenith_sun" lists; see [SettingsActivity.SettingsFragment.onZenithChange]. */
class ZenithChangeListener(
    val fragment: SettingsActivity.SettingsFragment
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean =
        fragment.onZenithChange(preference, newValue)
}
