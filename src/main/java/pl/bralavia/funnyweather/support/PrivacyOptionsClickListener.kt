package pl.bralavia.funnyweather.support

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import kotlinx.coroutines.launch

/** Click listener of the "cmp" entry: opens the consent privacy options. */
class PrivacyOptionsClickListener(val activity: SettingsActivity) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        activity.lifecycleScope.launch(block = PrivacyOptionsSuspendLambda(activity))
        return true
    }
}
