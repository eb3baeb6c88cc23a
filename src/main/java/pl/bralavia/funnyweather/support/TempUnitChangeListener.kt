package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import androidx.preference.Preference

/**
 * Listens to the "temp_unit" preference and shows the temperature-shift preference's summary in
 * the newly chosen unit. The summary is built from [prefs], so the new value is stored there first.
 */
internal class TempUnitChangeListener(
    private val activity: SettingsActivity,
    private val temperaturePreference: Preference,
    private val fragment: SettingsActivity.SettingsFragment,
    private val prefs: SharedPreferences,
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        prefs.edit().putString(preference.key, newValue as String).apply()
        temperaturePreference.summary = fragment.buildTemperatureSummary(prefs, activity)
        return true
    }
}
