package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.Preference
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener

/**
 * Apply button of the custom zenith dialog: stores the typed angle under [customKey] and rebuilds
 * both zenith lists, so the custom entry shows it. Invalid text keeps the dialog open.
 */
class ZenithInputCallback(
    val activity: SettingsActivity,
    val prefs: SharedPreferences,
    val preference: Preference,
    val customKey: String,
    val fragment: SettingsActivity.SettingsFragment,
) : OnDialogButtonListener {

    override fun onButtonClick(dialog: DialogBuilder, buttonId: Int) {
        val angle = ZenithInputValidator.parseAngle(dialog.inputField?.text?.toString()) ?: return
        prefs.edit { putFloat(customKey, angle) }
        dialog.dismiss()
        // The host is gone once the fragment is detached; the lists are rebuilt on the next visit.
        if (fragment.host === activity) {
            fragment.updateZenithPrefs()
        }
    }
}
