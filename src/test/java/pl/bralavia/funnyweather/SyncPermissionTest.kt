/*
 * Starts MainActivity without ever granting the location permission. The sync's result is caught
 * through a WeatherListener that was registered on SyncReceiver beforehand. The listener keeps
 * only results that carry an error. The test waits until one arrives, then checks that it is
 * MISSING_PERMISSION and that weather.json was never written.
 */
package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import app.sync.SyncReceiver
import app.sync.WeatherListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.update.SyncError
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import java.io.File

/** The start's sync with the location permission denied ends in the code's permission error, with no weather stored. */
@RunWith(RobolectricTestRunner::class)
class SyncPermissionTest {
    @Test
    fun withoutTheLocationPermissionTheSyncEndsInThePermissionError() {
        val app = RuntimeEnvironment.getApplication()
        DeviceHost.start()
        DeviceHost.placeAt(52.23, 21.01)
        // commit writes synchronously, so the value is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        val errors = ArrayList<SyncError>()
        // The listener is registered before the activity starts, so the first result the start
        // produces is not missed.
        SyncReceiver.get(app).addReceiver(object : WeatherListener {
            override fun onWeatherUpdate(result: UpdateResult) {
                result.error?.let { errors.add(it) }
            }
        })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(DeviceHost.runUntil(60) { errors.isNotEmpty() })
        assertEquals(SyncError.MISSING_PERMISSION, errors[0])
        // The absence of weather.json in the files directory shows the failed sync stored no
        // weather.
        assertFalse(File(app.filesDir, "weather.json").exists())
    }
}
