/*
 * Validates and applies settings changes; code selects the behavior. Code 0 stores the value under
 * the preference's key, reschedules sync and shows the auto_sync_freq_info message. Any other code
 * treats the value as a weather provider name: it shows an explanatory snackbar, clears the stored
 * failed-sync markers and requests a time-zone refresh for the current location. In both cases a
 * non-premium user who picks a gated value gets the premium dialog, and the change is rejected.
 */
package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.Preference
import app.prefs.BooleanPreference
import app.util2.AppUtils
import app.util3.AppWidgets
import app.weather.forecast.WeatherProvider
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.shared.R
import app.jobs.TimeZones

class SettingsChangeListener(
    private val isPremium: Boolean,
    private val fragment: SettingsActivity.SettingsFragment,
    private val prefs: SharedPreferences,
    private val activity: SettingsActivity,
    private val code: Int
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (code) {
            0 -> {
                // For code 0 the premium check gates every value; the value itself is not
                // inspected.
                if (!isPremium) {
                    fragment.showPremiumDialog(preference)
                    return false
                }
                val editor = prefs.edit()
                val str = preference.key
                // The value must be a String or null, otherwise the cast throws. It is written
                // with apply before rescheduling, and returning true also lets the preference
                // accept it.
                editor.putString(str, newValue as String?)
                editor.apply()
                AppUtils.rescheduleSync(fragment.app, true)
                activity.showMessageIfChanged(R.string.auto_sync_freq_info, 8000)
                return true
            }
            else -> {
                // A null newValue passes null to providerFromName.
                val provider = WeatherProvider.providerFromName(newValue?.toString())
                // isUsable decides, per provider, whether the current premium state allows it.
                if (!provider.isUsable(isPremium)) {
                    fragment.showPremiumDialog(preference)
                    return false
                }
                // Non-premium users with notifications or widgets get a separate note
                if (!isPremium && (BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(prefs) ||
                            BooleanPreference.NOTIF_SWITCH_MORNING.get(prefs) ||
                            BooleanPreference.NOTIF_SWITCH_EVENING.get(prefs) ||
                            AppWidgets.hasWidgets(activity))
                ) {
                    // The non-premium note appears when any of the three notification switches is
                    // on or any widget exists. Otherwise the general provider note is shown, and
                    // both notes do nothing without a host.
                    fragment.host?.run {
                        showSnackbar(
                            16_000,
                            formatString(R.string.non_premium_bkg_provider_info, "MET Norway")
                        ).show()
                    }
                } else {
                    fragment.host?.run {
                        showSnackbar(
                            16_000,
                            censorship.getCensoredString(this, R.string.general_provider_info)
                        ).show()
                    }
                }

                // Removes the eight keys last_failed_sync_0 through last_failed_sync_7 from the
                // "lastsync" file. Mode 0 is MODE_PRIVATE, and the edit block commits with apply.
                activity.getSharedPreferences("lastsync", 0).edit {
                    remove("last_failed_sync_1")
                    remove("last_failed_sync_2")
                    remove("last_failed_sync_3")
                    remove("last_failed_sync_4")
                    remove("last_failed_sync_5")
                    remove("last_failed_sync_6")
                    remove("last_failed_sync_7")
                    remove("last_failed_sync_0")
                }

                TimeZones.requestRefresh(
                    activity,
                    LocationInfo.DEFAULT,
                    Location2.CURRENT_LOCATION
                )
                // Returning true lets the preference accept the new provider.
                return true
            }
        }
    }
}
