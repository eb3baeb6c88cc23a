package pl.bralavia.funnyweather.support

import android.Manifest
import androidx.preference.Preference
import app.util2.AppUtils2

/**
 * Change listener of the "accurate_loc" switch: turning it on asks for the fine location
 * permission when it is not granted yet. The new value is always accepted.
 */
class PreciseLocationListener(val activity: SettingsActivity) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (newValue == true &&
            !AppUtils2.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            AppUtils2.requestLocation(activity.activityLauncher)
        }
        return true
    }
}
