package pl.bralavia.funnyweather

import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.util2.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.LBootReceiver

/**
 * The background schedules as the notification switches set them: the persistent notification's periodic sync work
 * and the morning alarm, with the boot receiver enabled; once the alarms are gone, the exact-alarm permission's
 * broadcast brings the morning alarm back, exact; the persistent switch off (no widget placed) cancels the periodic
 * work.
 */
@RunWith(RobolectricTestRunner::class)
class SyncScheduleTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val work get() = WorkManager.getInstance(app)

    private fun periodicSync() = work.getWorkInfosForUniqueWork("WeatherUpdaterWorker_LWUS_periodic").get().map { it.state }

    private fun bootReceiver() = app.packageManager.getComponentEnabledSetting(ComponentName(app, LBootReceiver::class.java))

    /** What the notification settings' switches do (NotifPrefsActivity): the boot receiver, then the switch's job. */
    private fun switch(key: String, on: Boolean) {
        prefs.edit().putBoolean(key, on).commit()
        LBootReceiver.update(app, prefs.getBoolean("notif_persistent", false) || prefs.getBoolean("notif_switch_morning", false))
        if (key == "notif_switch_morning") AppUtils.schedulePeriodicNotification(app as LApplication, true, 7, 0, true)
        else runBlocking { PersistentNotificationManager.lazyHolder.value.setEnabled(on, true) }
    }

    @Test
    fun theSwitchesSetAndCancelTheSchedules() {
        DeviceHost.start()
        DeviceHost.run(5)
        switch("notif_persistent", true)
        switch("notif_switch_morning", true)
        assertTrue(DeviceHost.runUntil(30) { WorkInfo.State.ENQUEUED in periodicSync() })
        assertEquals(AlarmManager.INTERVAL_DAY, AlarmHost.alarm(17)!!.intervalMs)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver())

        // The alarms gone (as after a reboot); the exact-alarm permission granted.
        val alarms = app.getSystemService(AlarmManager::class.java)
        shadowOf(alarms).scheduledAlarms.forEach { alarms.cancel(it.operation!!) }
        assertNull(AlarmHost.alarm(17))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        app.sendBroadcast(Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED))
        assertTrue(DeviceHost.runUntil(30) { AlarmHost.alarm(17)?.intervalMs == 0L })

        switch("notif_persistent", false)
        assertTrue(DeviceHost.runUntil(30) { WorkInfo.State.CANCELLED in periodicSync() })
        assertFalse(WorkInfo.State.ENQUEUED in periodicSync())
    }
}
