/*
 * Builds callbacks. restoreFile returns a File consumer that ignores its argument and restores one
 * backup entry through the helper. getSummary returns a callback that updates the additional
 * fallback preference from a list preference's state.
 */
package pl.bralavia.funnyweather.support

import android.app.backup.BackupDataInputStream
import pl.bralavia.funnyweather.shared.R
import java.io.File

object PreferenceLambda {

    fun restoreFile(helper: BackupHelper2, data: BackupDataInputStream): (File) -> Unit = {
        BackupHelper2.restoreEntry(helper, data)
    }

    fun getSummary(additionalFallbackPref: LPreference,
                   summaryProvider: WidgetSettingsActivity.WidgetPreferencesFragment): (LPreference) -> Unit = { pref ->
        var enabled = (pref as LListPreference).isEnabled
        additionalFallbackPref.disabledSummary =
            summaryProvider.getString(
                if (enabled) R.string.pref_summary_disabled_widget_additional_fallback
                else R.string.disabled
            )
        additionalFallbackPref.isEnabled = enabled && (pref.resolveValue() != "app_chosen")
    }
}
