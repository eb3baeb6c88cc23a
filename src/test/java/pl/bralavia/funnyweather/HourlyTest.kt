package pl.bralavia.funnyweather

import android.speech.tts.TextToSpeech
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly
import pl.bralavia.funnyweather.support.HourlyActivity

/** The hourly screen opened from the main menu: its five charts, the hour picked on the chart, the time zone switch and reading aloud. */
@RunWith(RobolectricTestRunner::class)
class HourlyTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun chartsPickerTimeZoneAndSpeech() {
        val main = MainHost.startWithWeather()
        shadowOf(main).clickMenuItem(R.id.menu_hourly)
        val hourly = Robolectric.buildActivity(HourlyActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        DeviceHost.run(1)
        val hours = (0 until hourly.getHourCount()).map { hourly.weatherAt(it) as LFWeatherHourly }
        assertTrue(hours.size >= 24)

        // each tab charts its own value of every stored hour
        val expected = listOf<(LFWeatherHourly) -> Double>({ it.temperature }, { it.cloudCover }, { it.windSpeed },
            { it.raw.precipProbability }, { it.raw.pressure })
        for (tab in 0..4) {
            hourly.bottomNav.selectedItemId = HourlyActivity.menuIdForTab(tab)
            DeviceHost.run(1)
            val charted = hourly.chart.data.dataSets[0].let { set -> hours.indices.map { set.getEntryForXIndex(it).getVal().toDouble() } }
            assertEquals(hours.map { expected[tab](it) }.map { it.toFloat().toDouble() }, charted)
        }
        assertTrue(hours.map { it.temperature }.distinct().size > 1)
        // each axis shows its chart's unit; the precipitation card keeps no other tab's title
        assertTrue(hourly.chart.axisLeft.label(1000f).endsWith("hPa"))
        hourly.bottomNav.selectedItemId = HourlyActivity.menuIdForTab(3)
        DeviceHost.run(1)
        assertTrue(hourly.chart.axisRight.label(1f).endsWith("mm/h") && !hourly.titleView.isShown)

        // the hour touched on the chart is shown on the card
        hourly.bottomNav.selectedItemId = HourlyActivity.menuIdForTab(0)
        hourly.chart.performHighlight(5)
        DeviceHost.run(1)
        assertEquals(5, hourly.getSelectedIndex())
        assertEquals(hours[5].tempFormatted, hourly.valueView.text.toString())
        assertTrue(hourly.chart.axisLeft.label(20f).endsWith("°C"))

        // the place's own time zone moves the hour labels
        val local = ArrayList(hourly.xLabels)
        shadowOf(hourly).clickMenuItem(R.id.switch_time_mode)
        DeviceHost.run(1)
        assertTrue(hourly.remoteTime)
        assertNotEquals(local, hourly.xLabels)

        // "listen" reads the card aloud
        shadowOf(hourly).clickMenuItem(R.id.listen_to_forecast)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        DeviceHost.run(1)
        assertTrue(tts.lastSpokenText, tts.lastSpokenText.contains(hours[5].tempFormatted))
    }
}
