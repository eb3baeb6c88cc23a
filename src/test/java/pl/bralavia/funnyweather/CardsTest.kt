/*
 * Starts MainActivity with weather and taps the current-weather fragment's cards one by one. Each
 * card's effect is read either from its view or from the intent it starts. The provider credit's
 * intent is used to build AboutActivity, whose preference list must show the MET row pressed.
 * Accelerometer and magnetic sensors are added before the activity starts, so the wind compass has
 * sensors to register with.
 */
package pl.bralavia.funnyweather

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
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
        // These sensors must exist before startWithWeather, since the compass looks for them when
        // it starts listening.
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        val activity = MainHost.startWithWeather()
        // The !! throws if no fragment is current after start.
        val view = activity.currentFragment!!.requireView()

        // the time card switches local/remote time, its coordinates open a map
        val switch = view.findViewById<TextView>(R.id.switch_time_mode_button)
        val before = switch.text.toString()
        switch.performClick()
        // Only a change of label is checked, so either mode order passes.
        assertNotEquals(before, switch.text.toString())
        view.findViewById<View>(R.id.coords_expanded).performClick()
        assertEquals("geo", shadowOf(app).nextStartedActivity.data?.scheme)

        view.findViewById<View>(R.id.card_phenomenon).performClick()
        MainHost.opens(shadowOf(app).nextStartedActivity, HourlyActivity::class.java)
        view.findViewById<View>(R.id.providers_info).performClick()
        // About reads the providers the credit sends and highlights the MET row
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component?.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        val rows = (about.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as PreferenceFragmentCompat).listView
        // Finds the list position of the row whose key is "tertiary_weather_provider". The
        // highlight is then read from the view holder at that position.
        val met = (rows.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition("tertiary_weather_provider")
        // The highlight shows as the row's pressed state and may come after a delay. The holder
        // can be null until the row is laid out, which counts as not pressed.
        assertTrue(DeviceHost.runUntil(3) { rows.findViewHolderForAdapterPosition(met)?.itemView?.isPressed == true })

        // the expanded wind card's compass follows the sensors (dynamic_wind_compass is on by default)
        val wind = view.findViewById<View>(R.id.card_wind)
        // At most two taps are made, and the loop stops as soon as any sensor listener exists. No
        // tap is made after the compass has started.
        for (tap in 0 until 2) {
            if (sensors.listeners.isNotEmpty()) break
            wind.performClick()
            DeviceHost.run(1)
        }
        // distinct() merges repeated registrations of one listener object. For example, one
        // listener registered for both sensors counts as 1, so exactly one listener object must be
        // listening.
        assertEquals(1, sensors.listeners.distinct().size)
    }
}
