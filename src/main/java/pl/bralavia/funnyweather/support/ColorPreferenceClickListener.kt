/*
 * Opens the colour picker for a clicked colour preference. The stored colour is split into red,
 * green and blue for a ColorPickerDialog titled with the entry's name, and a ColorPickedListener
 * is attached that later either warns about illegibility or saves the colour through
 * ColorChangeListener. When the entry's dark flag differs from the theme's isDark, a reminder
 * snackbar follows, at most once per 30 seconds, timed through the fragment's lastChange.
 */
package pl.bralavia.funnyweather.support

import android.graphics.Color
import android.os.SystemClock
import androidx.preference.Preference
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter

/**
 * Opens the colour picker for a ColorPreference of the colours screen. When the picked entry's
 * dark flag disagrees with the current theme, a reminder snackbar is shown as well.
 */
class ColorPreferenceClickListener(
    private val fragment: ColorsSettingsActivity.ColorsSettingsFragment
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {

        val fragment = fragment
        // With no host activity the click is only logged and no dialog opens.
        if (fragment.host == null) {
            val tag = "onColorPrefrenceClick: "
            ErrorReporter.log(LogLevel.ACTIVITY_GONE, "ColorsSettingsActivity", tag)
        } else {

            val colorPreference = preference as ColorPreference

            // The value saved under the preference's key wins; the preference's own colorValue is
            // the default when nothing is saved.
            val colorValue = fragment.prefs.getInt(
                preference.key, colorPreference.colorValue
            )

            val colorChangeListener = ColorChangeListener(fragment, colorPreference)

            val settingsActivity = fragment.host
            if (settingsActivity == null) {
                val tag = "showColorChooser: "
                ErrorReporter.log(LogLevel.ACTIVITY_GONE, "ColorsSettingsActivity", tag)
            } else {

                // A null entry leaves the title null, gives ColorPickedListener a null target so
                // no illegibility check runs, and skips the reminder.
                val colorsSelect = colorPreference.findEntryForKey()
                val preferredDisplayName = colorsSelect?.getName(settingsActivity)

                // Only the three colour channels reach the dialog; the alpha of the stored value
                // is not passed.
                val dialog = ColorPickerDialog(
                    activity = settingsActivity,
                    initialRed = Color.red(colorValue),
                    initialGreen = Color.green(colorValue),
                    initialBlue = Color.blue(colorValue)
                )


                dialog.setTitle(preferredDisplayName)

                dialog.listener = ColorPickedListener(fragment, colorsSelect, dialog, colorChangeListener)

                dialog.show()


                if (colorsSelect != null) {

                    val dialogPrefersBright = (settingsActivity as ColorsSettingsActivity).themeDelegate.current.isDark()
                    val actuallyDark = colorsSelect.dark

                    // For example, a theme whose isDark is true while the entry's dark flag is
                    // false shows the reminder.
                    if (dialogPrefersBright != actuallyDark) {

                        val clickTime = SystemClock.elapsedRealtime()

                        // For example, with lastChange at 100000 ms, a click at 120000 ms is 20000
                        // ms later and shows nothing, while a click at 130000 ms shows it.
                        if (clickTime - fragment.lastChange >= 30000L) {

                            val activity = settingsActivity as ColorsSettingsActivity


                            val darker = activity.resources

                            // colorWord names the entry's own variant and oppositeWord the other
                            // one; both fill the reminder's format string.
                            val colorWord = activity.getTextRes(
                                if (actuallyDark) R.string.darker_lowercase_masculine
                                else R.string.brighter_lowercase_masculine
                            )

                            val oppositeWord = activity.getTextRes(
                                if (actuallyDark) R.string.brighter_lowercase_masculine
                                else R.string.darker_lowercase_masculine
                            )

                            val message = darker.getString(
                                R.string.color_settings_variant_reminder, colorWord, oppositeWord
                            )

                            val snackbar = activity.showSnackbar(16000, message)
                            snackbar.show()
                            snackbar.show()
                            // Stamped after the snackbar is shown, so the next 30 seconds are
                            // measured from this point.
                            fragment.lastChange = SystemClock.elapsedRealtime()
                        }
                    }
                }

            }
        }
        // Returning false reports the click as not handled, so the preference's own click handling
        // still runs.
        return false
    }
}
