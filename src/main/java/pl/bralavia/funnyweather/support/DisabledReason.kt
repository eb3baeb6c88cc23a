package pl.bralavia.funnyweather.support

import androidx.annotation.StringRes
import app.util2.AppUtils
import pl.bralavia.funnyweather.shared.R

/**
 * Why a NotificationSwitchPreference cannot be on: [messageId] is shown as its off summary, and
 * [resolve] starts what lifts the block when the user switches it on.
 */
enum class DisabledReason(@StringRes @JvmField val messageId: Int) {
    /** POST_NOTIFICATIONS (Android 13+) not granted: asks for it through the switch's launcher. */
    PERMISSION(R.string.notif_perm_not_granted_pref) {
        override fun resolve(preference: NotificationSwitchPreference) {
            preference.permissionLauncher?.launch(arrayOf("android.permission.POST_NOTIFICATIONS"))
        }
    },

    /** The switch's channel (or its group) is turned off: opens the channel's system settings. */
    CHANNEL(R.string.notif_disabled_in_system) {
        override fun resolve(preference: NotificationSwitchPreference) {
            val channel = preference.channel ?: return
            AppUtils.openChannelSettings(preference.context, channel)
        }
    },
    ;

    abstract fun resolve(preference: NotificationSwitchPreference)
}
