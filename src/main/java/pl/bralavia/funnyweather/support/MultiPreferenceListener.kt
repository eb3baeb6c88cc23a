/*
 * Implements three unrelated callbacks, and id, host and extra decide which one applies and what
 * they are cast to. A preference change refreshes the fragment's state and then checks whether
 * exact alarms may be scheduled. Text typed into a dialog is written back to a shared array and
 * validated against forbidden characters, which enables or disables the positive button. The
 * summary provider turns a stored ringtone URI into its title, falling back to the "Silent"
 * string.
 */
package pl.bralavia.funnyweather.support

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import app.dialog.DialogBuilder
import app.dialog.OnInputSubmitListener
import app.dialog.OnSingleChoiceListener
import logging.ErrorCategory
import app.log.Logger2
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.getLocalizedString
import reporting.ErrorReporter
import checks.Checks
import tasks.AppRunnable
import app.util2.AppUtils
import app.util2.ToastLength

/**
 * The list entry choice is ListEntrySelectListener and the widget fallback summary
 * FallbackSummaryProvider.
 *
 * id decides which runtime types host and extra must have in each callback. For example,
 * onPreferenceChange needs a NotifPrefsFragment and a NotifPrefsActivity. A mismatch throws
 * ClassCastException.
 */
class MultiPreferenceListener(
    private val id: Int,
    private val host: Any,
    private val extra: Any
) :
    Preference.SummaryProvider<Preference>,
    OnInputSubmitListener,
    Preference.OnPreferenceChangeListener {

    /**
     * The return value tells the preference whether to store newValue: true keeps the new value,
     * false discards it.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val b = host
        val c = extra

        // Every id takes the single else branch, so any id here requires a fragment host and an
        // activity extra.
        when (id) {
            else -> {
                val fragment = b as NotifPrefsActivity.NotifPrefsFragment
                val activity = c as NotifPrefsActivity

                // updateState runs before the alarm check, so it runs even when the change is
                // rejected below.
                fragment.updateState()

                val am = ContextCompat.getSystemService(activity, AlarmManager::class.java)
                    ?: Checks.missingSystemService(activity, AlarmManager::class.java)
                if (AppUtils.canScheduleExactAlarms(am)) {
                    activity.mainHandler.post(AppRunnable(20))
                    return true
                } else {
                    // Ask the user to allow exact alarms in the system settings
                    ToastLength.show(activity, R.string.exact_alarm_instruction, ToastLength.LENGTH_LONG)
                    val si = Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                        .setData(Uri.parse("package:" + activity.packageName))
                    // The intent's package: URI names this app, so the settings screen opens for
                    // it alone.
                    fragment.startActivity(si)
                    // Returning false leaves the preference at its old stored value while the user
                    // is sent to the settings screen.
                    return false
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onTextEntered(builder: DialogBuilder, s: String) {
        // extra acts as an out-parameter: writing s into slot 0 makes the latest text visible to
        // anyone holding the same array.
        val activity = host as IdeasActivity
        val array = extra as Array<String>
        array[0] = s

        // Validate the entered name
        builder.ensureBuilt()
        // The !! throws if ensureBuilt left no dialog, so ensureBuilt must come first.
        val positiveButton = builder.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
        builder.ensureBuilt()
        val textField = builder.inputField
        // Without an input field the error is logged and the button keeps whatever state it had.
        if (textField == null) {
            Logger2.logThrowable(false, UnreachableStatementError(null))
            return
        }

        if (IdeasActivity.containsForbiddenChars(array[0])) {
            // The name contains illegal characters: disable the confirmation button and list the illegal characters
            positiveButton.setClickable(false)
            positiveButton.setEnabled(false)

            // Empty text still disables the button but shows no message; the message needs at
            // least one character.
            if (!TextUtils.isEmpty(array[0])) {
                val sb = StringBuilder(64)
                sb.append(activity.getLocalizedString(R.string.name_illegal_chars))
                sb.append(' ')
                // Appends forbiddenPathChars[0] to [4], with ", " between them but not after the
                // last, giving the label, a space, then five comma-separated entries.
                for (i in 0..4) {
                    sb.append(IdeasActivity.forbiddenPathChars[i])
                    if (i < 4)
                        sb.append(", ")
                }
                AppUtils.setErrorWithColor(textField, sb.toString())
            }
        } else {
            // Accept the name: enable the confirmation button
            positiveButton.setEnabled(true)
            positiveButton.setClickable(true)
        }
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        val b = host
        val c = extra

        // Only the ringtone summary (id 3) is left here.
        when (id) {
            else -> {
                val fragment = b as NotifPrefsActivity.NotifPrefsFragment
                val pref = c as RingtonePreference
                // With no host activity there is no context for strings or ringtones, so no
                // summary is shown.
                val h = fragment.hostActivity ?: return null
                val sp = pref.sharedPreferences
                if (sp == null) {
                    Logger2.logThrowable(true, IllegalStateException("Not attached to prefs"))
                    return ""
                }

                // Get uri and lookup ringtone
                val uriString = sp.getString(pref.key, null)

                // Both a missing key (null) and an empty string count as silent.
                if (TextUtils.isEmpty(uriString)) {
                    // Display "Silent"
                    return h.getLocalizedString(R.string.silent)
                }

                val ringtone = RingtoneManager.getRingtone(h, Uri.parse(uriString))
                if (ringtone != null) {
                    val title = ringtone.getTitle(h)
                    if (title != null) {
                        return title
                    }
                }
                // This is reached when the ringtone or its title is null, and the fallback summary
                // is still "Silent".
                ErrorReporter.report(ErrorCategory.FAIL, fragment.tag, "bindPrefSummaryToValue: no ringtone for uri: $uriString")
                return h.getLocalizedString(R.string.silent)
            }

        }
    }
}
