package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import app.util2.AppUtils
import pl.bralavia.funnyweather.NotificationChannelInfo

/**
 * Taps on the notification screen's channel entries; both open the system settings of a
 * notification channel: [kind] 0 the foreground-service channel (the "notification while fetching
 * weather" switch), 1 the morning/evening forecast channel (sound settings on Android 8+).
 */
class PermissionTapListener(
    private val activity: NotifPrefsActivity,
    private val kind: Int,
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val channel = when (kind) {
            0 -> NotificationChannelInfo.FOREGROUND_SERVICE
            1 -> NotificationChannelInfo.PERIODIC
            else -> throw IllegalStateException("Unknown kind: $kind")
        }
        AppUtils.openChannelSettings(activity, channel)
        return true
    }
}
