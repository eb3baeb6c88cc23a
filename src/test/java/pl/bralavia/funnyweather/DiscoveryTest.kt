package pl.bralavia.funnyweather

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.PlacePickerActivity
import app.init.ProcrastinatorStore
import app.consent.PromptType

/** The discovery prompts (main screen, place picker) come when their pacing gives them, and once dismissed they stay away. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun stop() = MainHost.stop()

    private fun Activity.prompt(): View? = (window.decorView as ViewGroup).let { decor ->
        (0 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { it.javaClass.name.startsWith("prompt.Prompt") }
    }

    /** The app opened again; returns the new main screen once its start has settled. */
    private fun reopen(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        DeviceHost.runUntil(60) { activity.hasWeatherData() && activity.prompt() != null }
        DeviceHost.run(1)
        return activity
    }

    private fun View.back() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun drawerThenHourlyPromptOnceEach() {
        // the legal notice and the changelog were seen
        prefs.edit().putBoolean("legal_disclosure_displayed", true)
            .putInt("last_version_code", app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()).commit()
        val first = MainHost.startWithWeather()
        DeviceHost.run(2)
        assertNull(first.prompt())
        // the start gave the drawer prompt the next day, the hourly prompt the day after
        val tracker = ProcrastinatorStore.loadUpdateInfo()
        val today = tracker.daysSinceFirstRun
        assertEquals(today + 1, tracker.getCount(PromptType.DRAWER_DISCOVERY))
        assertEquals(today + 2, tracker.getCount(PromptType.HOURLY_DISCOVERY))

        // on its day the drawer prompt shows; dismissed, it is marked seen
        tracker.setCount(PromptType.DRAWER_DISCOVERY, today, true)
        reopen().prompt()!!.back()
        assertTrue(prefs.getBoolean("drawer_discovered", false))
        assertFalse(prefs.getBoolean("hourly_discovered", false))

        // then the hourly prompt on its day, around the hourly item: tapped there, it opens the hourly forecast
        tracker.setCount(PromptType.HOURLY_DISCOVERY, today, true)
        val main = reopen()
        val prompt = main.prompt()!!
        prompt.draw(Canvas(Bitmap.createBitmap(prompt.width, prompt.height, Bitmap.Config.ARGB_8888)))
        val hourly = main.findViewById<View>(R.id.menu_hourly)
        val at = IntArray(2).also { hourly.getLocationInWindow(it) }
        val x = at[0] + hourly.width / 2f
        val y = at[1] + hourly.height / 2f
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(HourlyActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue(prefs.getBoolean("hourly_discovered", false))

        // neither comes back, even when due again
        tracker.setCount(PromptType.DRAWER_DISCOVERY, today, true)
        tracker.setCount(PromptType.HOURLY_DISCOVERY, today, true)
        assertNull(reopen().prompt())

        // the place picker's search hint: on the first opening only
        for (shown in listOf(true, false)) {
            val picker = Robolectric.buildActivity(PlacePickerActivity::class.java).setup().get()
            DeviceHost.run(1)
            assertEquals(shown, picker.prompt() != null)
            picker.prompt()?.back()
            picker.finish()
        }
        assertTrue(prefs.getBoolean("places_search_onboarding_done", false))
    }
}
