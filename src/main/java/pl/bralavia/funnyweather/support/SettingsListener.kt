/*
 * Reacts to a seek bar preference change. It casts its four loosely typed fields back to the
 * settings activity, the preference, the fragment and the shared preferences, then queues a
 * summary update on the main handler.
 */
package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import android.view.View
import androidx.preference.Preference
import app.ideas.SeekBarSummaryUpdater

class SettingsListener(
    @JvmField val activity: Any?,
    @JvmField val target: Comparable<*>?,
    @JvmField val listener: View.OnCreateContextMenuListener?,
    @JvmField val extra: Any?,
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // A null field or a field of another type makes these casts throw.
        val settingsActivity = activity as SettingsActivity
        val action = target as SeekBarPreference
        val frag = listener as SettingsActivity.SettingsFragment
        val prefs = extra as SharedPreferences
        // Posting runs the summary update after this callback returns, not inline.
        settingsActivity.mainHandler.post(SeekBarSummaryUpdater(action, frag, prefs, settingsActivity))
        // Returning true lets the preference accept newValue.
        return true
    }
}
