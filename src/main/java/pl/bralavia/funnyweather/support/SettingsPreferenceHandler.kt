/*
 * Serves two settings roles from shared preferences. As a click listener it opens the place picker
 * for the current location when auto-locate is off. As a summary provider it formats the summary
 * for PRECIP_PROBAB_HOURS.
 */
package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import androidx.preference.Preference
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.shared.R

class SettingsPreferenceHandler(
    private val prefs: SharedPreferences,
    private val fragment: SettingsActivity.SettingsFragment,
) : Preference.OnPreferenceClickListener, Preference.SummaryProvider<Preference> {
    override fun onPreferenceClick(pref: Preference): Boolean {
        // The picker is launched only when auto-locate is off and the fragment has a host.
        if (!BooleanPreference.AUTO_LOCATE_SWITCH.get(prefs) && fragment.host != null) {
            fragment.placePickerLauncher.launch(Location2.CURRENT_LOCATION)
        }
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs.
        return false
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        val h = IntPreference.PRECIP_PROBAB_HOURS.get(prefs)
        // The same h is the format argument and also picks the plural form, so h = 1 takes the
        // singular quantity string.
        return fragment.getString(
            R.string.pref_precip_probab_hours_summary,
            h,
            fragment.getResources().getQuantityString(2131820549, h)
        )
    }
}
