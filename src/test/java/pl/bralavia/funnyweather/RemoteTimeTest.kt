package pl.bralavia.funnyweather

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ideas.ForecastAdapter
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
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

/** A custom place in another time zone: the sync asks the time-zone service, the week is dated by the place's calendar, and the time card's remote mode shows the place's time. */
@RunWith(RobolectricTestRunner::class)
class RemoteTimeTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun customPlaceInAnotherZoneShowsItsTime() {
        // the device a day behind the place, so that their dates always differ
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
        val activity = MainHost.startWithWeather()
        // near Fiji: the replacement server answers UTC+12 (the nautical zone of the longitude)
        PlacePickerActivity.saveLocation(Location2.CURRENT_LOCATION, LLocation(-17.7, 178.9, System.currentTimeMillis(), "Fiji", "FJ"))
        assertTrue(DeviceHost.runUntil(60) { activity.weather.currentWeather?.city == "Fiji" })
        val raw = activity.weather.currentWeather!!.raw
        assertEquals(12 * 3600_000, raw.timeZone!!.rawOffset)
        // the week's first row is dated by the place's calendar
        activity.viewPager.currentItem = 1
        DeviceHost.run(1)
        val today = DateFormat.getDateInstance(DateFormat.FULL).apply { timeZone = raw.timeZone }.format(Date())
        val first = (activity.findViewById<RecyclerView>(R.id.forecast_recycler_view).adapter as ForecastAdapter).days[0].date
        assertTrue(first, first.endsWith(today))
        activity.viewPager.currentItem = 0
        DeviceHost.run(1)

        val view = activity.currentFragment!!.requireView()
        view.findViewById<View>(R.id.switch_time_mode_button).performClick()
        val there = DateTimeFormatter.ofPattern("h:mm").format(Instant.ofEpochMilli(raw.timestamp).atZone(ZoneOffset.ofHours(12)))
        // "h:mm" stands in both the 12- and the 24-hour forms
        val shown = view.findViewById<ExpandedWeatherIndicator>(R.id.last_sync_datetime_expanded).value.toString()
        assertTrue(shown, there in shown)
    }
}
