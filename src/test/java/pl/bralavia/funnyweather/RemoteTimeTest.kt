package pl.bralavia.funnyweather

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.bralavia.funnyweather.cards.ExpandedWeatherIndicator
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.PlacePickerActivity
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** A custom place in another time zone: the sync asks the time-zone service, and the time card's remote mode shows the place's time. */
@RunWith(RobolectricTestRunner::class)
class RemoteTimeTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun customPlaceInAnotherZoneShowsItsTime() {
        val activity = MainHost.startWithWeather()
        // near Tokyo: the replacement server answers UTC+9 (the nautical zone of the longitude)
        PlacePickerActivity.saveLocation(Location2.CURRENT_LOCATION, LLocation(35.68, 139.69, System.currentTimeMillis(), "Tokyo", "JP"))
        assertTrue(DeviceHost.runUntil(60) { activity.weather.currentWeather?.city == "Tokyo" })
        val raw = activity.weather.currentWeather!!.raw
        assertEquals(9 * 3600_000, raw.timeZone!!.rawOffset)

        val view = activity.currentFragment!!.requireView()
        view.findViewById<View>(R.id.switch_time_mode_button).performClick()
        val there = DateTimeFormatter.ofPattern("h:mm").format(Instant.ofEpochMilli(raw.timestamp).atZone(ZoneOffset.ofHours(9)))
        // "h:mm" stands in both the 12- and the 24-hour forms
        val shown = view.findViewById<ExpandedWeatherIndicator>(R.id.last_sync_datetime_expanded).value.toString()
        assertTrue(shown, there in shown)
    }
}
