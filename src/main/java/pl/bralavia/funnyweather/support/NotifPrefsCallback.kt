/*
 * Serves the notification screen's switches, time summaries and time taps through one class that
 * reads and writes the hour and minute values in fragment.prefs. Each method accepts only its own
 * kinds and throws IllegalStateException on any other, so a kind must be paired with the matching
 * listener slot. A tap writes both values before the summary is refreshed, so the summary shows
 * the picked time.
 */
package pl.bralavia.funnyweather.support

import android.app.TimePickerDialog
import androidx.preference.Preference
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.util2.AppUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Listeners of the notification screen; [kind] selects the job:
 * 0 persistent switch, 3 morning switch, 4 evening switch (change listeners, all go to
 * NotifPrefsFragment.onNotifSwitchChange), 1 morning and 2 evening time (summary providers),
 * 5 tap on either time entry (opens a time picker, stores the time and reschedules the alarm).
 */
class NotifPrefsCallback(
    private val fragment: NotifPrefsActivity.NotifPrefsFragment,
    private val kind: Int,
) : Preference.OnPreferenceChangeListener,
    Preference.SummaryProvider<Preference>,
    Preference.OnPreferenceClickListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean =
        when (kind) {
            // The fragment's answer is returned as it is, so it decides whether the switch value
            // is stored.
            0, 3, 4 -> fragment.onNotifSwitchChange(preference, newValue)
            else -> throw IllegalStateException("Not a change listener: $kind")
        }

    override fun provideSummary(preference: Preference): CharSequence {
        val morning = when (kind) {
            1 -> true
            2 -> false
            else -> throw IllegalStateException("Not a summary provider: $kind")
        }
        val prefs = fragment.prefs
        // The morning and evening times use separate hour and minute keys; kind 1 reads the
        // morning pair.
        val hour = (if (morning) IntPreference.NOTIF_MORNING_HOUR else IntPreference.NOTIF_EVENING_HOUR).read(prefs)
        val minute = (if (morning) IntPreference.NOTIF_MORNING_MINUTE else IntPreference.NOTIF_EVENING_MINUTE).read(prefs)
        return formatTime(hour, minute, fragment.is24Hour)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (kind != 5) {
            throw IllegalStateException("Not a click listener: $kind")
        }
        // Without a host activity no picker can be shown, and false leaves the click unconsumed.
        val activity = fragment.host ?: return false
        // Identity check: any preference other than the morning time entry is treated as the
        // evening one.
        val morning = preference === fragment.morningNotifTime
        val hourPref = if (morning) IntPreference.NOTIF_MORNING_HOUR else IntPreference.NOTIF_EVENING_HOUR
        val minutePref = if (morning) IntPreference.NOTIF_MORNING_MINUTE else IntPreference.NOTIF_EVENING_MINUTE
        val switchPref = if (morning) BooleanPreference.NOTIF_SWITCH_MORNING else BooleanPreference.NOTIF_SWITCH_EVENING
        val prefs = fragment.prefs

        TimePickerDialog(
            activity,
            { _, hour, minute ->
                prefs.edit().also {
                    // Both values go into one edit, so they are applied together.
                    hourPref.put(it, hour)
                    minutePref.put(it, minute)
                }.apply()
                (preference as? LPreference)?.updateSummary()
                // A running alarm is moved to the new time; a switched-off notification stays off.
                if (switchPref.read(prefs)) {
                    AppUtils.schedulePeriodicNotification(NotifPrefsActivity.app, morning, hour, minute, true)
                }
            },
            hourPref.read(prefs),
            minutePref.read(prefs),
            fragment.is24Hour,
        ).show()
        return true
    }

    companion object {
        fun formatTime(hour: Int, minute: Int, is24Hour: Boolean): String {
            val calendar = Calendar.getInstance()
            // Only hour and minute are set on today's date; the pattern hides the rest. For
            // example, 13 and 5 give "13:05" in 24-hour mode and "1:05 PM" in an English locale.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            val pattern = if (is24Hour) "HH:mm" else "h:mm a"
            return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
        }
    }
}
