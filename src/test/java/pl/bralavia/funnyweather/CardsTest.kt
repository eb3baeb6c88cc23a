package pl.bralavia.funnyweather

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.HourlyActivity

/** What tapping the current-weather cards does: time card, phenomenon card, provider credits, wind compass. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    @Test
    fun cardTaps() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        val activity = MainHost.startWithWeather()
        val view = activity.currentFragment!!.requireView()

        // the time card switches local/remote time, its coordinates open a map
        val switch = view.findViewById<TextView>(R.id.switch_time_mode_button)
        val before = switch.text.toString()
        switch.performClick()
        assertNotEquals(before, switch.text.toString())
        view.findViewById<View>(R.id.coords_expanded).performClick()
        assertEquals("geo", shadowOf(app).nextStartedActivity.data?.scheme)

        view.findViewById<View>(R.id.card_phenomenon).performClick()
        MainHost.opens(shadowOf(app).nextStartedActivity, HourlyActivity::class.java)
        view.findViewById<View>(R.id.providers_info).performClick()
        MainHost.opens(shadowOf(app).nextStartedActivity, AboutActivity::class.java)

        // the expanded wind card's compass follows the sensors (dynamic_wind_compass is on by default)
        val wind = view.findViewById<View>(R.id.card_wind)
        for (tap in 0 until 2) {
            if (sensors.listeners.isNotEmpty()) break
            wind.performClick()
            DeviceHost.run(1)
        }
        assertEquals(1, sensors.listeners.distinct().size)
    }
}
