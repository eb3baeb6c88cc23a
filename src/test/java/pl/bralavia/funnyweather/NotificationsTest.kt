package pl.bralavia.funnyweather

import android.Manifest
import android.app.Application
import android.app.Notification
import android.graphics.drawable.Icon
import android.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.sync.SyncReceiver
import app.sync.WeatherListener
import app.util2.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.support.MainActivity
import replacement.ReplacementServer
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.TimeZone

/**
 * The notifications from their switches: the persistent one shows the synced place's values in the form its type
 * setting chooses; the morning one is posted by its alarm's sync, not when the alarm fires far from the set hour,
 * and once a day.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val server = ReplacementServer.start(0)
    private val weathers = ArrayList<LFWeather>()
    private val zone = TimeZone.getDefault()

    @After
    fun stop() {
        TimeZone.setDefault(zone)
        System.clearProperty("funnyweather.server")
        server.stop()
    }

    /** Fires the morning alarm and runs until its sync's work has ended. */
    private fun fireMorningAlarm() {
        val work = WorkManager.getInstance(app)
        val tag = "WeatherUpdaterWorker_LWUS_" + LocationInfo.PERIODIC_NOTIFICATION.id
        val before = work.getWorkInfosByTag(tag).get().filter { it.state.isFinished }.map { it.id }
        AlarmHost.fire(17)
        assertTrue(DeviceHost.runUntil(60) { work.getWorkInfosByTag(tag).get().any { it.state.isFinished && it.id !in before } })
    }

    @Test
    fun theSwitchesPostTheirNotifications() {
        // The morning notification is refused from 22:00 on: the device's zone puts the test at noon.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((24 - ZonedDateTime.now(ZoneOffset.UTC).hour) % 24 - 12)))
        System.setProperty("funnyweather.server", server.address())
        prefs.edit().putString("persistent_notif_type", "temperature").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        DeviceHost.grantLocation()
        // The morning notification opens the hourly screen for a phenomenon ahead: the place is the first one north of
        // 52.23 where the replacement server has rain (or snow) in each of the next three hours.
        val forecastHour = System.currentTimeMillis() / 3_600_000
        val latitude = generateSequence(52.23) { it + 0.5 }
            .first { lat -> (1..3L).all { ReplacementServer.precipitation(lat, 21.01, forecastHour + it) > 0 } }
        DeviceHost.placeAt(latitude, 21.01)
        DeviceHost.start()
        SyncReceiver.get(app).addReceiver(object : WeatherListener {
            override fun onWeatherUpdate(result: pl.bralavia.funnyweather.weatherservicebroker.UpdateResult) {
                result.weather?.current?.let { weathers.add(it) }
            }
        })
        DeviceHost.groupNotificationChannels()

        // The persistent switch, as the settings screen turns it on.
        prefs.edit().putBoolean("notif_persistent", true).commit()
        runBlocking { PersistentNotificationManager.lazyHolder.value.setEnabled(true, true) }
        assertTrue(DeviceHost.runUntil(60) { AlarmHost.notification(21) != null })
        val weather = weathers.last()
        val persistent = AlarmHost.notification(21)!!
        assertEquals("persistent", persistent.channelId)
        assertTrue(persistent.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val title = persistent.extras.getString(Notification.EXTRA_TITLE)!!
        assertTrue(title, title.startsWith(weather.tempFormatted + " · " + weather.city))
        assertEquals(weather.tempFunny, persistent.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Icon.TYPE_BITMAP, persistent.smallIcon.type)
        assertEquals(listOf(MainActivity::class.java.name), AlarmHost.opens(persistent.contentIntent))

        // The morning switch: its alarm and pre-sync; an alarm far from the set hour is a misfire.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        prefs.edit().putBoolean("notif_switch_morning", true)
            .putInt("notif_morning_hour", if (hour < 12) hour + 9 else hour - 9).commit()
        AppUtils.schedulePeriodicNotification(app as LApplication, true, if (hour < 12) hour + 9 else hour - 9, 0, true)
        assertNotNull(AlarmHost.alarm(17))
        assertTrue(DeviceHost.runUntil(10) {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("WeatherUpdaterWorker_LWUS_presync_morning").get()
                .any { it.state == WorkInfo.State.ENQUEUED }
        })
        fireMorningAlarm()
        assertNull(AlarmHost.notification(1))

        prefs.edit().putInt("notif_morning_hour", hour).commit()
        fireMorningAlarm()
        val morning = AlarmHost.notification(1)
        assertNotNull(morning)
        assertEquals("main", morning!!.channelId)
        assertEquals(listOf(MainActivity::class.java.name, HourlyActivity::class.java.name), AlarmHost.opens(morning.contentIntent))

        // Once a day: the next alarm's sync posts none.
        app.getSystemService(android.app.NotificationManager::class.java).cancel(1)
        fireMorningAlarm()
        assertNull(AlarmHost.notification(1))
    }
}
