package listeners

import androidx.preference.Preference
import app.theme.ColorNamer
import app.theme.ThemeManager
import pl.bralavia.funnyweather.support.ColorsSettingsActivity
import pl.bralavia.funnyweather.support.LListPreference
import pl.bralavia.funnyweather.update.WeatherUpdaterService

/**
 * The "reset colors" entry of the colours screen: drops every stored colour, so each falls back to
 * its theme default, and sets [backgroundPreference] back to the default theme. The activity is
 * then recreated, so the swatches and summaries show the defaults.
 */
class ResetColorsListener(
    private val fragment: ColorsSettingsActivity.ColorsSettingsFragment,
    private val activity: ColorsSettingsActivity,
    private val backgroundPreference: LListPreference,
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val editor = fragment.prefs.edit()
        for (namer in ColorNamer.entries) {
            editor.remove(namer.key)
        }
        editor.apply()

        // Persists the value and runs the background preference's change listener.
        backgroundPreference.setValue(ThemeManager.getDefaults().preference, true)

        ThemeManager.getCurrent().refresh()
        WeatherUpdaterService.resetWeatherCache()
        activity.recreate()
        return true
    }
}
