/*
 * Points the app at a ReplacementServer through the "funnyweather.server" system property, writes
 * the notification and syncing prefs, grants permissions and places the device. It then registers
 * a WeatherListener that keeps only results carrying current conditions. Enabling the persistent
 * notification must produce exactly one such result and one weatherjs_ file. After the clock moves
 * two minutes, the alarm aimed at WeatherUpdaterReceiver is fired, and the file count must stay at
 * 1. stop() clears the property and stops the server after the test.
 */
package pl.bralavia.funnyweather

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.preference.PreferenceManager
import app.sync.SyncReceiver
import app.sync.WeatherListener
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pl.bralavia.funnyweather.support.WeatherUpdaterReceiver
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import replacement.ReplacementServer
import java.time.Duration

/**
 * The background path: switching the persistent notification on (as its settings switch does) with the alternative
 * syncing method syncs at once and sets the repeating sync alarm; an alarm runs its sync through
 * WeatherUpdaterReceiver and, inside the freshness window (60 min unpaid), hands on the stored forecast without a
 * download.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmSyncTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, which
     * stop() shuts down.
     */
    private val server = ReplacementServer.start(0)
    private val weathers = ArrayList<UpdateResult>()

    @After
    fun stop() {
        // The property is cleared so that later tests in the same JVM do not reach this stopped
        // server.
        System.clearProperty("funnyweather.server")
        server.stop()
    }

    /**
     * Counts the files in filesDir whose names start with "weatherjs_". The test reads this count
     * as the number of downloads, so a second fetch would raise it from 1 to 2. The !! throws if
     * filesDir cannot be listed.
     */
    private fun downloads() = app.filesDir.list()!!.count { it.startsWith("weatherjs_") }

    private fun fireSyncAlarm() {
        // The alarm is picked by the receiver class its pending intent targets, not by request
        // code.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.firstOrNull {
            it.operation?.let { op -> shadowOf(op).savedIntent.component?.className } == WeatherUpdaterReceiver::class.java.name
        }
        assertNotNull(alarm)
        // The current size is saved so the wait below needs a result newer than the ones already
        // collected.
        val before = weathers.size
        alarm!!.operation!!.send()
        assertTrue(DeviceHost.runUntil(60) { weathers.size > before })
    }

    @Test
    fun thePersistentNotificationSyncsAndItsAlarmHandsOnTheFreshForecast() {
        System.setProperty("funnyweather.server", server.address())
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("notif_persistent", true).putBoolean("alternative_syncing_method", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        DeviceHost.grantLocation()
        DeviceHost.placeAt(52.23, 21.01)
        DeviceHost.start()
        SyncReceiver.get(app).addReceiver(object : WeatherListener {
            override fun onWeatherUpdate(result: UpdateResult) {
                if (result.weather?.current != null) weathers.add(result)
            }
        })
        DeviceHost.groupNotificationChannels()

        runBlocking { PersistentNotificationManager.lazyHolder.value.setEnabled(true, true) }
        // The count must be exactly one, so a doubled sync on enabling fails here as well.
        assertTrue(DeviceHost.runUntil(60) { weathers.size == 1 })
        assertEquals(1, downloads())

        // Two minutes is well inside the 60-minute window, so the fired sync must reuse the stored
        // forecast rather than download again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        fireSyncAlarm()
        assertEquals(1, downloads())
    }
}
