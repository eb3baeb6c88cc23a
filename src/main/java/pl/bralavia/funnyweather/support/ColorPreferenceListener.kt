/*
 * Handles clicks and value changes of a colour preference in the colours settings fragment. A
 * click shows a ColorPickerDialogFragment through the activity's dialog queue. A value change maps
 * the new value to a ThemeManager entry and, by its ordinal, clears or stores the background
 * colour, or opens ColorPickerDialog for a custom choice. In that last case the uncommitted editor
 * is handed to a ColorSelectListener.
 */
package pl.bralavia.funnyweather.support

import android.graphics.Color
import androidx.preference.Preference
import app.dialog.ColorPickerDialogFragment
import logging.LogLevel
import reporting.ErrorReporter
import app.core.DialogQueue
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.shared.R
import reporting.reportException
import app.theme.SharedPrefsStore
import app.theme.ThemeManager
import app.util4.AppUtils

class ColorPreferenceListener(
    private val fragment: ColorsSettingsActivity.ColorsSettingsFragment,
    private val activity: ColorsSettingsActivity
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * The queue is cleared with DialogQueue.dismissDialog, then this fragment becomes primary with
     * no secondary. An IllegalStateException from show, which FragmentManager throws once state is
     * saved, is reported instead. Returning false leaves the click not marked as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val activity = activity
        val fragment = fragment
        val cpDialogFragment = ColorPickerDialogFragment()
        cpDialogFragment.darkAllowed = fragment.darkAllowed
        try {
            val multiHandler = activity.dialogQueue
            DialogQueue.dismissDialog(multiHandler)
            multiHandler.primary = cpDialogFragment
            multiHandler.secondary = null
            cpDialogFragment.show(activity.supportFragmentManager, "ColorPickerDialog")
        } catch (e: IllegalStateException) {
            ErrorReporter.report(
                LogLevel.DIALOG_SHOW_FAIL, "ColorsSettingsActivity", "onCreate: ColorPickerDialog#show", e
            )
        }
        return false
    }

    /**
     * Returns whether the preference should store newValue; a null value is refused and nothing
     * changes.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val fragment = fragment
        if (newValue == null) return false

        var result = false
        val arr = fragment.prefs
        val editor = arr.edit()
        val theme = ThemeManager.fromValue(newValue.toString())
        val activity = activity
        // Ordinals 0–2 drop the stored colour, and 3–5 store the theme's resolved colour and log
        // an analytics event. Ordinals 6 and 7 open the picker and return false. Any other ordinal
        // is reported and falls through.
        when (theme.ordinal) {
            0, 1, 2 -> editor.remove("bkg_color_val")

            3, 4, 5 -> {
                val e = theme.resolveColor(SharedPrefsStore.instance)
                editor.putInt("bkg_color_val", e)
                val instance = AnalyticsLogger.instance
                val themeAnalytics = theme.preference
                instance.sendEvent(null, themeAnalytics)
            }

            6 -> {
                val prefs = fragment.prefs
                // The picker is seeded with the stored colour, or white if none is stored. If
                // isDarkColor reports the stored colour dark, it starts at 255, 255, 255 instead.
                val r_i = prefs.getInt("bkg_color_val", Color.WHITE)
                val arr2 = if (AppUtils.isDarkColor(r_i)) Color.WHITE else r_i
                val r = Color.red(arr2)
                val g = Color.green(arr2)
                val b = Color.blue(arr2)
                val cpickDialog = ColorPickerDialog(activity, r, g, b)
                cpickDialog.listener = ColorSelectListener(fragment, activity, cpickDialog, editor, 1)
                cpickDialog.show()
                return result
            }

            7 -> {
                val arr = fragment.prefs
                // Unlike ordinal 6, this uses the stored colour as it is and titles the dialog
                // choose_bright_color.
                val r_i2 = arr.getInt("bkg_color_val", Color.WHITE)
                val r2 = Color.red(r_i2)
                val g2 = Color.green(r_i2)
                val b2 = Color.blue(r_i2)
                val cpickDialog = ColorPickerDialog(activity, r2, g2, b2)
                cpickDialog.setTitle(R.string.choose_bright_color)
                cpickDialog.listener = ColorSelectListener(fragment, activity, cpickDialog, editor, 0)
                cpickDialog.show()
                return result
            }

            else -> reportException(false, UnreachableStatementError(theme))
        }

        // Edits are applied and the value accepted only when darkAllowed is true; otherwise the
        // editor is dropped and the old value stays.
        if (fragment.darkAllowed) editor.apply()
        result = fragment.darkAllowed
        return result
    }
}
