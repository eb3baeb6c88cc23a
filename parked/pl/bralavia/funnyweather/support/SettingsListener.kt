package pl.bralavia.funnyweather.support

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import androidx.preference.Preference
import app.ideas.DeferredActionRunnable
import app.theme.ColorNamer
import java.util.function.IntConsumer
import ui.tasks.TaskRunnable

class SettingsListener(
    @JvmField val activity: Any?,
    @JvmField val target: Comparable<*>?,
    @JvmField val listener: View.OnCreateContextMenuListener?,
    @JvmField val extra: Any?,
) : ColorPickListener, Preference.OnPreferenceChangeListener {

    /**
     * Every field is cast to a settings type, so a mismatched construction throws
     * ClassCastException. The work is posted to the handler and runs after this returns. Returning
     * true lets the preference keep the new value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val settingsActivity = activity as SettingsActivity
        val action = target as SeekBarPreference
        val frag = listener as SettingsActivity.SettingsFragment
        val prefs = extra as SharedPreferences
        settingsActivity.mainHandler.post(DeferredActionRunnable(action, frag, prefs, settingsActivity, 8))
        return true
    }

    /**
     * A null namer skips the legibility check. A non-null resolve result shows the warning instead
     * of applying the color.
     */
    override fun onColorSelected(color: Int) {
        val fragment = activity as ColorsSettingsActivity.ColorsSettingsFragment
        val namer = target as ColorNamer?
        val result = if (namer == null) {
            null
        } else {
            val host = fragment.host
            (host as ColorsSettingsActivity).themeDelegate.current.findIllegibility(host, color, namer)
        }
        val dlg: Dialog? = listener as ColorPickerDialog?
        val update = extra as IntConsumer?
        when {
            result != null -> fragment.showIllegibilityWarning(fragment.host, result, TaskRunnable(dlg, update, color, 6))
            else -> {
                // Both dialog and consumer must be non-null on this path.
                dlg!!.dismiss()
                update!!.accept(color)
            }
        }
    }
}
