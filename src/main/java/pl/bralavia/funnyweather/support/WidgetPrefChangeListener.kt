package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import pl.bralavia.funnyweather.LocationInfo

/** Change listener of every widget preference: the widgets are redrawn with the new value. */
class WidgetPrefChangeListener(
    private val fragment: WidgetSettingsActivity.WidgetPreferencesFragment
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val activity = fragment.host
        // The change is rejected when the host activity is gone, so nothing is saved.
        if (activity == null) {
            return false
        }
        // The update is posted, so it runs after the accepted value has been stored.
        WeatherSyncScheduler.requestWidgetUpdate(activity, LocationInfo.WIDGET_SETTING_CHANGED)
        return true
    }
}
