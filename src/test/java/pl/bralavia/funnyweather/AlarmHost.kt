package pl.bralavia.funnyweather

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The alarms and notifications the background tests look at: alarms by their request code (the app's alarm id). */
object AlarmHost {
    private val app get() = RuntimeEnvironment.getApplication()

    fun alarm(id: Int): ShadowAlarmManager.ScheduledAlarm? =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.firstOrNull {
            it.operation?.let { op -> shadowOf(op).requestCode } == id
        }

    /** Fires the alarm with [id], as the alarm manager does when its time comes. */
    fun fire(id: Int) = alarm(id)!!.operation!!.send()

    fun notification(id: Int): Notification? =
        app.getSystemService(NotificationManager::class.java).activeNotifications.firstOrNull { it.id == id }?.notification

    /** The activities that [intent] opens (a back stack and its top). */
    fun opens(intent: PendingIntent): List<String?> = shadowOf(intent).savedIntents.map { it.component?.className }
}
