/*
 * Posts the given notification through the manager's NotificationManager under id 21, so each run
 * replaces the one shown before.
 */
package app.callbacks

import android.app.Notification
import pl.bralavia.funnyweather.PersistentNotificationManager

/** Posts the ongoing weather notification. */
class PersistentNotificationPoster(
    private val noti: PersistentNotificationManager,
    private val notification: Notification
) : Runnable {

    override fun run() {
        noti.notificationManager.notify(21, notification)
    }
}
