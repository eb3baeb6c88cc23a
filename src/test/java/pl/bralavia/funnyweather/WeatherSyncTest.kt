package pl.bralavia.funnyweather

import app.weather.fragments.WeatherRefreshListener
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import replacement.ReplacementServer
import java.io.File
import java.time.Duration

/**
 * The weather sync as the app starts it: MainActivity's resume asks WorkManager for a one-time sync, the worker finds
 * the device's place, downloads met.no's forecast and the time zone from the replacement server, stores the weather
 * and hands the result to MainActivity. (The app keeps its start in singletons: one start a test class.)
 */
@RunWith(RobolectricTestRunner::class)
class WeatherSyncTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    @Test
    fun theStartSyncsTheDevicePlaceAndARefreshTheNextOne() {
        val activity = MainHost.startWithWeather()
        assertTrue(File(app.filesDir, "weather.json").length() > 0)
        val first = activity.weather.currentWeather!!
        // the place is named by the reverse geocoder (Nominatim's replacement), not by a random city of the texts
        val randomCities = intArrayOf(R.string.city1, R.string.city2, R.string.city3, R.string.city4, R.string.city5,
            R.string.city6, R.string.city7).map { app.getString(it) }
        assertTrue(first.city, first.city.isNotEmpty() && first.city !in randomCities)

        // the device moves far away, to where it is about noon now and dry (so the sky has a day and a night form); the
        // location throttle (2 min) has passed; the user swipes to refresh
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        val hour = System.currentTimeMillis() / 3_600_000
        val longitude = ((12 - hour % 24) * 15.0 + 540) % 360 - 180
        val latitude = generateSequence(-33.87) { it - 0.5 }
            .first { lat -> (0..1L).all { ReplacementServer.precipitation(lat, longitude, hour + it) == 0.0 } }
        DeviceHost.placeAt(latitude, longitude)
        WeatherRefreshListener(activity.currentFragment!!, activity).onRefresh()
        assertTrue(DeviceHost.runUntil(60) { activity.weather.currentWeather!!.city != first.city })
        val second = activity.weather.currentWeather!!
        assertNotEquals(first.raw.temp, second.raw.temp)
        assertTrue(second.raw.condition.name, second.raw.condition.isDay)
    }
}
