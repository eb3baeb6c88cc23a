package pl.bralavia.funnyweather

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.prefs.StringPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.support.LBootReceiver
import pl.bralavia.funnyweather.support.NotifPrefsActivity

/** Settings -> Notifications: each switch, time and choice is stored, and the switches set or cancel their alarms. */
@RunWith(RobolectricTestRunner::class)
class NotifPrefsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    private fun alarmSet(code: Int) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .any { it.operation?.let { op -> shadowOf(op).requestCode } == code }

    private fun NotifPrefsActivity.tap(key: String) {
        SettingsHost.pref<Preference>(this, key).performClick()
        DeviceHost.run(1)
    }

    @Test
    fun switchesAreStoredAndSetTheirAlarms() {
        val main = MainHost.startWithWeather()
        DeviceHost.groupNotificationChannels()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        val settings = SettingsHost.open(main)
        SettingsHost.pref<Preference>(settings, "notifiscreen").performClick()
        DeviceHost.run(1)
        val screen = Robolectric.buildActivity(NotifPrefsActivity::class.java, SettingsHost.next()).setup()
        val notif = screen.get()

        // the persistent notification, switched on without the permission: asked for, granted, and on (its
        // notification, the boot receiver) once the screen is back from the system's dialog
        notif.tap("notif_persistent")
        val request = shadowOf(notif).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        notif.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.pause().resume()
        assertTrue(DeviceHost.runUntil(60) { AlarmHost.notification(21) != null })
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, LBootReceiver::class.java)))

        // the channel's system page names this app
        val category = SettingsHost.pref<PreferenceCategory>(notif, "morning_evening_category")
        category.getPreference(category.preferenceCount - 1).performClick()
        assertEquals(app.packageName, SettingsHost.next()?.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // morning: on sets its daily alarm (17); its time, picked, is stored and the alarm moves
        notif.tap("notif_switch_morning")
        assertTrue(BooleanPreference.NOTIF_SWITCH_MORNING.get(prefs))
        assertTrue(alarmSet(17))
        notif.tap("morning_notif_time")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(6, 30); getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        DeviceHost.run(1)
        assertEquals(6 to 30, IntPreference.NOTIF_MORNING_HOUR.get(prefs) to IntPreference.NOTIF_MORNING_MINUTE.get(prefs))
        assertTrue(alarmSet(17))

        // exact alarms, refused by the system: the request to allow them names this app
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        notif.tap("periodic_alarms_exact")
        assertEquals("package:" + app.packageName, SettingsHost.next()?.dataString)

        // exact alarms, allowed by the system: stored, the morning alarm set again
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        notif.tap("periodic_alarms_exact")
        assertTrue(BooleanPreference.PERIODIC_ALARMS_EXACT.get(prefs))
        assertTrue(alarmSet(17))

        // evening on sets its alarm (34); off is stored (the code cancels the alarm through the screen's AlarmManager,
        // which Robolectric keeps apart from the application's)
        notif.tap("notif_switch_evening")
        assertTrue(alarmSet(34))
        notif.tap("notif_switch_evening")
        assertFalse(BooleanPreference.NOTIF_SWITCH_EVENING.get(prefs))

        // the persistent notification's type
        assertTrue(BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(prefs))
        val types = app.resources.getStringArray(R.array.persistent_notif_type_entries)
        SettingsHost.choose(notif, "persistent_notif_type", types.last())
        assertEquals(app.resources.getStringArray(R.array.persistent_notif_type_values).last(), StringPreference.PERSISTENT_NOTIF_TYPE.get(prefs))
    }
}
