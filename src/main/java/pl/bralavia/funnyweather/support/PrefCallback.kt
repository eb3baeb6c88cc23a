package pl.bralavia.funnyweather.support

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import androidx.preference.Preference
import app.platform.isAndroid12OrLater
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.util2.AppUtils
import pl.bralavia.funnyweather.shared.R

/**
 * Preference callbacks of the notification screen; [kind] selects the job:
 * 3 summary of a sound preference ([target] is the RingtonePreference): the picked sound's title,
 * 4 change of the exact-alarms switch ([target] is the NotifPrefsActivity): asks for the
 * exact-alarm permission when it is missing (Android 12+) and moves the morning/evening alarms to
 * the new mode.
 */
class PrefCallback(
    private val kind: Int,
    private val fragment: NotifPrefsActivity.NotifPrefsFragment,
    private val target: Any,
) : Preference.SummaryProvider<Preference>, Preference.OnPreferenceChangeListener {

    override fun provideSummary(preference: Preference): CharSequence? {
        check(kind == 3) { "Not a summary provider: $kind" }
        val sound = target as RingtonePreference
        val context = sound.context
        // No stored value is the default sound, "" is silent (see RingtonePreference).
        val uri = when (val stored = fragment.prefs.getString(sound.key, null)) {
            null -> Settings.System.DEFAULT_NOTIFICATION_URI
            "" -> return context.getString(R.string.ringtone_silent)
            else -> Uri.parse(stored)
        }
        return RingtoneManager.getRingtone(context, uri)?.getTitle(context)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        check(kind == 4) { "Not a change listener: $kind" }
        val activity = target as NotifPrefsActivity
        val exact = newValue as Boolean
        if (exact && isAndroid12OrLater() && !AppUtils.canScheduleExactAlarms(AppUtils.getAlarmManager(activity))) {
            activity.startActivity(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.packageName)),
            )
        }
        // Rescheduled once the new value is stored (after this listener returns).
        activity.mainHandler.post {
            val prefs = fragment.prefs
            if (BooleanPreference.NOTIF_SWITCH_MORNING.read(prefs)) {
                AppUtils.schedulePeriodicNotification(
                    NotifPrefsActivity.app, true,
                    IntPreference.NOTIF_MORNING_HOUR.read(prefs), IntPreference.NOTIF_MORNING_MINUTE.read(prefs), true,
                )
            }
            if (BooleanPreference.NOTIF_SWITCH_EVENING.read(prefs)) {
                AppUtils.schedulePeriodicNotification(
                    NotifPrefsActivity.app, false,
                    IntPreference.NOTIF_EVENING_HOUR.read(prefs), IntPreference.NOTIF_EVENING_MINUTE.read(prefs), true,
                )
            }
        }
        return true
    }
}
