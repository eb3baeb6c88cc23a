package pl.bralavia.funnyweather

import android.app.NotificationManager
import androidx.annotation.StringRes
import pl.bralavia.funnyweather.shared.R

/**
 * The app's notification channels. [channelId] is the id the notifications are posted under
 * ("main" for the morning/evening forecast, "persistent" for the ongoing weather notification,
 * "service" for the foreground notification of the sync work); [nameResId] is the name the user
 * sees in the system settings.
 */
enum class NotificationChannelInfo(
    @JvmField val channelId: String,
    @StringRes @JvmField val nameResId: Int,
    @JvmField val importance: Int,
    @JvmField val showBadge: Boolean,
) {
    PERIODIC("main", R.string.periodic_notif_channel_settings, NotificationManager.IMPORTANCE_DEFAULT, true),
    PERSISTENT("persistent", R.string.persistent_notif_channel_name, NotificationManager.IMPORTANCE_LOW, false),
    FOREGROUND_SERVICE("service", R.string.bkg_refresh_notification_channel_name, NotificationManager.IMPORTANCE_MIN, false),
    ;

    override fun toString(): String = channelId
}
