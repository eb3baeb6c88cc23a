package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import pl.bralavia.funnyweather.SensorListeners

/**
 * Stops the compass sensor listeners once the dynamic wind compass is switched off. The change
 * is always accepted.
 */
class DynamicCompassListener : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (newValue == false) {
            SensorListeners.unregister(null)
        }
        return true
    }
}
