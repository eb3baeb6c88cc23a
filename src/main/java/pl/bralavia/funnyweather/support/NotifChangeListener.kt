package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import app.prefs.BooleanPreference
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType

/**
 * Change listener of the notification screen's plain value preferences. [kind] 0 (the sounds)
 * accepts the value as it is; 4 (the persistent notification's icon set) also redraws the
 * persistent notification, when it is on, through a sync marked as a setting change.
 */
class NotifChangeListener(private val kind: Int = 0) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (kind == 4) {
            val context = preference.context
            if (BooleanPreference.NOTIF_SWITCH_PERSISTENT.read(context)) {
                // The value is stored after this returns; the sync runs later and reads the new one.
                WeatherSyncScheduler.requestOneTimeSync(
                    context,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERSISTENT_NOTIFICATION_SETTING_CHANGED,
                        Location2.CURRENT_LOCATION,
                    ),
                )
            }
        }
        return true
    }
}
