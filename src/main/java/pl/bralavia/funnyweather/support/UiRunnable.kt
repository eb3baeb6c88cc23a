package pl.bralavia.funnyweather.support

import app.prefs.BooleanPreference

/**
 * Work posted by a screen to its main handler; [kind] 8: after the notification screen resumes,
 * re-checks the three notification switches against the system (permission, channels) and, when
 * one of them is on, asks for the notification permission if it is missing.
 */
class UiRunnable(
    private val kind: Int,
    private val fragment: NotifPrefsActivity.NotifPrefsFragment,
    private val activity: NotifPrefsActivity,
) : Runnable {

    init {
        require(kind == 8) { "Unknown kind: $kind" }
    }

    override fun run() {
        if (activity.isUnusable) return
        fragment.persistentSwitch.onResume()
        fragment.morningSwitch.onResume()
        fragment.eveningSwitch.onResume()
        val prefs = fragment.prefs
        if (BooleanPreference.NOTIF_SWITCH_PERSISTENT.read(prefs) ||
            BooleanPreference.NOTIF_SWITCH_MORNING.read(prefs) ||
            BooleanPreference.NOTIF_SWITCH_EVENING.read(prefs)
        ) {
            fragment.requestNotificationPermission()
        }
    }
}
