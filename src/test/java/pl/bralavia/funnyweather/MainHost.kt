package pl.bralavia.funnyweather

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import pl.bralavia.funnyweather.support.MainActivity
import replacement.ReplacementServer

/** MainActivity after the start's sync (as WeatherSyncTest starts it), and the checks the main-screen tests share. */
object MainHost {
    private var server: ReplacementServer? = null

    /** A returning user's start (legal notice accepted) on the replacement server; [device] readies the device first. */
    fun startReturningUser(device: () -> Unit = {}): MainActivity {
        server = ReplacementServer.start(0)
        System.setProperty("funnyweather.server", server!!.address())
        DeviceHost.start()
        device()
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("legal_stuff_accepted", true).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun startWithWeather(): MainActivity {
        val activity = startReturningUser {
            DeviceHost.grantLocation()
            DeviceHost.placeAt(52.23, 21.01)
        }
        assertTrue(DeviceHost.runUntil(60) { activity.hasWeatherData() })
        return activity
    }

    fun stop() {
        System.clearProperty("funnyweather.server")
        server?.stop()
    }

    /** The texts the shown views under [view] hold. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** Starts the activity that [intent] names, as the system would, and checks that it shows its first screen. */
    @Suppress("UNCHECKED_CAST")
    fun opens(intent: Intent?, expected: Class<out Activity>): Activity {
        assertTrue("$intent", intent?.component?.className == expected.name)
        val activity = Robolectric.buildActivity(expected, intent).setup().get()
        DeviceHost.run(1)
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0)
        return activity
    }
}
