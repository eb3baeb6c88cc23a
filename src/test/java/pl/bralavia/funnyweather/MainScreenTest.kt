package pl.bralavia.funnyweather

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ideas.ForecastAdapter
import app.sync.SyncReceiver
import app.sync.WeatherListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pl.bralavia.funnyweather.cards.ExpandedWeatherIndicator
import pl.bralavia.funnyweather.snackbar.SnackbarContentLayout
import pl.bralavia.funnyweather.support.DayDetailsActivity
import pl.bralavia.funnyweather.update.SyncError
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import java.time.Duration

/** The main screen after the start's sync: the current-weather tab, the week tab and its day details, refresh and the error snackbar. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun showsTheWeatherAndTheWeekAndRefreshes() {
        val activity = MainHost.startWithWeather()
        val current = activity.currentFragment!!

        // tab 0: the place's name, the temperature and the cards' funny texts
        val shown = MainHost.texts(current.requireView())
        assertTrue(shown.toString(), activity.weather.currentWeather!!.city in shown)
        assertTrue(shown.toString(), MainHost.texts(current.tempCard).any { Regex("-?\\d+ °C").matches(it) })
        assertTrue(shown.toString(), activity.weather.currentWeather!!.tempFunny in MainHost.texts(current.tempCard))
        assertEquals(listOf(activity.getString(R.string.dew_point), activity.getString(R.string.last_sync)),
            listOf(R.id.dew_point_expanded, R.id.last_sync_datetime_expanded).map { current.requireView().findViewById<ExpandedWeatherIndicator>(it).titleView.text.toString() })

        // tab 1: the days; a day row opens its details
        activity.viewPager.currentItem = 1
        DeviceHost.run(1)
        val days = activity.findViewById<RecyclerView>(R.id.forecast_recycler_view)
        val dayTexts = MainHost.texts(days)
        assertTrue(dayTexts.toString(), dayTexts.count { it.contains("°C") } >= 2 && days.adapter!!.itemCount >= 7)
        (0 until days.childCount).map { days.getChildAt(it) }.first { it.hasOnClickListeners() }.performClick()
        MainHost.opens(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, DayDetailsActivity::class.java)
        // each day is listed once, and the list scrolls down to its ad rows
        val week = (days.adapter as ForecastAdapter).days.map { it.date }
        assertEquals(week.distinct(), week)
        days.scrollBy(0, 100000)
        DeviceHost.run(1)
        activity.viewPager.currentItem = 0
        DeviceHost.run(1)

        // swipe to refresh and the error snackbar's Retry each start a sync of the selected place
        val results = ArrayList<UpdateResult>()
        SyncReceiver.get(activity).addReceiver(object : WeatherListener {
            override fun onWeatherUpdate(result: UpdateResult) { if (result.isFinished()) results.add(result) }
        })
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        val swipe = current.requireView().findViewById<SwipeRefreshLayout>(R.id.frag_now_swiperef)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }[swipe]
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(DeviceHost.runUntil(60) { results.any { it.source == LocationInfo.SWIPE_REFRESH && it.weather != null } })

        activity.handleWeatherError(SyncError.PROVIDER_FAILURE)
        DeviceHost.run(1)
        val bar = activity.snackbar!!.view
        assertTrue(MainHost.texts(bar).toString(), activity.getTextRes(pl.bralavia.funnyweather.shared.R.string.server_down) in MainHost.texts(bar))
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        (bar.getChildAt(0) as SnackbarContentLayout).getActionView().performClick()
        assertTrue(DeviceHost.runUntil(60) { results.any { it.source == LocationInfo.MANUAL && it.weather != null } })

        // a failed part of the download, seen by the user, shows the code's snackbar
        activity.handleWeatherError(SyncError.PROVIDER_ELEMENT_FAILURE)
        DeviceHost.run(1)
        assertEquals(listOf(activity.getTextRes(pl.bralavia.funnyweather.shared.R.string.something_went_wrong)),
            MainHost.texts(activity.snackbar!!.view).take(1))
    }
}
