package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import androidx.core.graphics.ColorUtils
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.astro.IconResolver
import app.astro.ZenithDefaults
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.SeekBarPreference
import java.time.Duration

/** The general settings (drawer -> Settings): each value is stored where its reader looks and takes effect. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun generalSettingsAreStoredForTheirReaders() {
        val main = MainHost.startWithWeather()
        val settings = SettingsHost.open(main)
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)

        // the rows' titles, in the app-bar colour, readable on the window
        val rows = settings.findViewById<android.view.View>(R.id.preference_fragment_container)
        val title = SettingsHost.views<android.widget.TextView>(rows).first { it.text == main.getString(R.string.pref_title_wprovider) }
        assertTrue(ColorUtils.calculateContrast(title.currentTextColor, (settings.window.decorView.background as ColorDrawable).color) >= 4.5)

        // Fahrenheit after Celsius (the main screen shows it below)
        assertTrue(MainHost.texts(main.findViewById(R.id.card_temperature)).any { Regex("-?\\d+ °C").matches(it) })
        SettingsHost.choose(settings, "temp_unit", "Fahrenheit")
        assertEquals(TemperatureUnit.FAHRENHEIT, TemperatureUnit.fromPrefs(prefs))

        // precipitation hours, read as a number by the precipitation texts; accurate location
        SettingsHost.type(settings, "precip_probab_hours", "6")
        assertEquals(6, IntPreference.PRECIP_PROBAB_HOURS.get(prefs))
        SettingsHost.pref<SeekBarPreference>(settings, "precip_probab_hours").summary.toString().let { assertTrue(it, "6" in it) }
        SettingsHost.pref<androidx.preference.Preference>(settings, "accurate_loc").performClick()
        assertTrue(BooleanPreference.ACCURATE_LOCATION.get(prefs))

        // a custom zenith: the list's custom entry asks for the angle
        SettingsHost.choose(settings, "zenith_ui", main.getString(R.string.twilight_morning_custom, "…"))
        val input = SettingsHost.dialog()
        SettingsHost.views<android.widget.EditText>(input.window!!.decorView).single().setText("14")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(ZenithDefaults.CUSTOM_CODE, prefs.getString("zenith_ui", null))
        assertEquals(14f, prefs.getFloat("zenith_ui_cust", 0f))
        assertEquals(14.0, IconResolver.UI.chosenZenith.degrees(), 1e-6)

        // no magnetometer here: the dynamic compass is switched off and removed
        assertFalse(BooleanPreference.DYNAMIC_WIND_COMPASS.get(prefs))
        assertNull(SettingsHost.prefOrNull(settings, "dynamic_wind_compass"))

        // back on the main screen (the one the system shows now): Fahrenheit after the next sync (a swipe to refresh)
        val shown = SettingsHost.shown<MainActivity>()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        val swipe = shown.findViewById<SwipeRefreshLayout>(R.id.frag_now_swiperef)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }[swipe] as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(DeviceHost.runUntil(60) { MainHost.texts(shown.findViewById(R.id.card_temperature)).any { Regex("-?\\d+ °F").matches(it) } })
    }
}
