package pl.bralavia.funnyweather

import androidx.startup.InitializationProvider
import app.weather.forecast.FillingQuery
import app.weather.forecast.JalrovioClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.LApplication
import replacement.ReplacementServer

/** The download-and-parse job: met.no's forecast and the time zone, fetched from the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ForecastDownloadTest {
    private lateinit var server: ReplacementServer

    @Before
    fun startServer() {
        server = ReplacementServer.start(0)
        System.setProperty("funnyweather.server", server.address())
        Robolectric.setupContentProvider(InitializationProvider::class.java, "pl.bralavia.funnyweather.androidx-startup")
        // a sync starts behind the application's LORI check, as the app's own syncs do
        assertTrue(LApplication.instance.releaseType() >= 0)
    }

    @After
    fun stopServer() {
        System.clearProperty("funnyweather.server")
        server.stop()
    }

    private fun fetch(lat: Double, lon: Double) = runBlocking {
        JalrovioClient(LApplication.instance, Location2.CURRENT_LOCATION)
            .fetchWeatherData(LLocation(lat, lon, name = "here"), FillingQuery(24, 7, true), System.currentTimeMillis() * 1000, "here")
    }

    @Test
    fun downloadsAndParsesTheForecastOfEachPlace() {
        val warsaw = fetch(52.2297, 21.0122)
        val sydney = fetch(-33.8688, 151.2093)
        assertFalse(warsaw.hourlyForecasts.isEmpty())
        assertTrue(warsaw.rawWeather!!.temp.isFinite())
        assertNotEquals(warsaw.rawWeather!!.temp, sydney.rawWeather!!.temp)
    }
}
