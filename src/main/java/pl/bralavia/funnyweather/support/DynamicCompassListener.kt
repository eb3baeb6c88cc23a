package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import androidx.preference.Preference
import app.prefs.BooleanPreference
import pl.bralavia.funnyweather.SensorListeners

/**
 * Stops the compass sensor listeners once the dynamic wind compass is switched off. The change
 * is always accepted.
 */
class DynamicCompassListener(private val prefs: SharedPreferences) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (newValue == false) {
            SensorListeners.unregister(null)
        }
        return true
    }
}
