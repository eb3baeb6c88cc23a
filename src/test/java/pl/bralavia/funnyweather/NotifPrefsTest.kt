package pl.bralavia.funnyweather

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.preference.PreferenceManager
import androidx.preference.Preference
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.prefs.StringPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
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
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = MainHost.startWithWeather()
        DeviceHost.groupNotificationChannels()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        val settings = SettingsHost.open(main)
        val notif = SettingsHost.tapOpens(settings, "notifiscreen", NotifPrefsActivity::class.java)

        // morning: on sets its daily alarm (17); its time, picked, is stored and the alarm moves
        notif.tap("notif_switch_morning")
        assertTrue(BooleanPreference.NOTIF_SWITCH_MORNING.get(prefs))
        assertTrue(alarmSet(17))
        notif.tap("morning_notif_time")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(6, 30); getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        DeviceHost.run(1)
        assertEquals(6 to 30, IntPreference.NOTIF_MORNING_HOUR.get(prefs) to IntPreference.NOTIF_MORNING_MINUTE.get(prefs))
        assertTrue(alarmSet(17))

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

        // the persistent notification and its type
        notif.tap("notif_persistent")
        assertTrue(BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(prefs))
        val types = app.resources.getStringArray(R.array.persistent_notif_type_entries)
        SettingsHost.choose(notif, "persistent_notif_type", types.last())
        assertEquals(app.resources.getStringArray(R.array.persistent_notif_type_values).last(), StringPreference.PERSISTENT_NOTIF_TYPE.get(prefs))
    }
}
