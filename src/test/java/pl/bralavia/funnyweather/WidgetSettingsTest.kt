/*
 * Opens widget settings from the main settings through tapOpens, then changes each preference by
 * clicking, dragging, typing or choosing. Each value is read back through BooleanPreference,
 * IntPreference or the raw string key. These reads use the same default shared preferences the
 * settings write to. The fallback row is checked after the additional field is chosen, because its
 * summary depends on that choice.
 */
package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import androidx.preference.Preference
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.bralavia.funnyweather.support.WidgetSettingsActivity

/** Settings -> Widget: the rows, numbers and the additional field with its fallback are stored where the widget reads them. */
@RunWith(RobolectricTestRunner::class)
class WidgetSettingsTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun widgetSettingsAreStoredForTheWidget() {
        val main = MainHost.startWithWeather()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        val widget = SettingsHost.tapOpens(SettingsHost.open(main), "widget", WidgetSettingsActivity::class.java)

        SettingsHost.pref<Preference>(widget, "widget_element_first_numeric_row").performClick()
        assertFalse(BooleanPreference.WIDGET_ELEMENT_FIRST_NUMERIC_ROW.get(prefs))
        // Dragging the bar to half its width must store a day count of 2.
        SettingsHost.drag(widget, "widget_days_count", 0.5f)
        assertEquals(2, IntPreference.WIDGET_DAY_COUNT.get(prefs))
        SettingsHost.type(widget, "widget_opacity", "40")
        assertEquals(40, IntPreference.WIDGET_OPACITY.get(prefs))

        // the additional field and its fallback, whose summary names the chosen field
        SettingsHost.choose(widget, "widget_additional", main.getString(R.string.uv_index))
        // The stored value is the field's code, not the label that was chosen.
        assertEquals("uv_index", prefs.getString("widget_additional", null))
        val fallback = SettingsHost.pref<Preference>(widget, "widget_additional_fallback")
        // One DeviceHost.run step is taken before the fallback's summary is read; after it, the
        // summary must name the chosen field.
        DeviceHost.run(1)
        assertTrue(fallback.summary.toString(), fallback.summary.toString().contains(main.getString(R.string.uv_index), ignoreCase = true))
        // After this click the allow-fallback flag must read false.
        fallback.performClick()
        assertFalse(BooleanPreference.WIDGET_ADDITIONAL_PARAM_ALLOW_FALLBACK.get(prefs))
    }
}
