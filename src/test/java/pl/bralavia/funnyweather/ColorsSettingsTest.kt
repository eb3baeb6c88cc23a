package pl.bralavia.funnyweather

import android.graphics.Color
import android.preference.PreferenceManager
import android.widget.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.support.ColorPickerDialog
import pl.bralavia.funnyweather.support.ColorsSettingsActivity
import pl.bralavia.funnyweather.support.SettingsActivity
import pl.bralavia.funnyweather.support.WidgetSettingsActivity

/** Settings -> Colours: a picked colour is kept only for a premium user, and the next screen's theme takes it; reset. */
@RunWith(RobolectricTestRunner::class)
class ColorsSettingsTest {
    @After
    fun stop() = MainHost.stop()

    private fun ColorsSettingsActivity.pick(key: String, hex: String) {
        SettingsHost.pref<androidx.preference.Preference>(this, key).performClick()
        DeviceHost.run(1)
        val picker = ShadowDialog.getLatestDialog() as ColorPickerDialog
        picker.setColorFromHex(hex)
        picker.findViewById<Button>(R.id.okBtn).performClick()
        DeviceHost.run(1)
    }

    @Test
    fun pickedColoursArePremiumOnlyAndThemeTheNextScreen() {
        val main = MainHost.startWithWeather()
        val settings = SettingsHost.open(main)
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)

        // unpaid: the code refuses to keep the colour
        SettingsHost.tapOpens(settings, "colors", ColorsSettingsActivity::class.java).pick("appbar_color", "C62828")
        assertFalse(prefs.contains("appbar_color"))

        // premium: kept, and the next screen's app bar is drawn in it
        SettingsHost.makePremium()
        val colors = SettingsHost.tapOpens(SettingsHost.shown<SettingsActivity>(), "colors", ColorsSettingsActivity::class.java)
        colors.pick("appbar_color", "C62828")
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), prefs.getInt("appbar_color", 0))
        val next = SettingsHost.tapOpens(SettingsHost.shown<SettingsActivity>(), "widget", WidgetSettingsActivity::class.java)
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), next.themeDelegate.colors.appBar)

        // reset: the stored colours are dropped
        SettingsHost.pref<androidx.preference.Preference>(SettingsHost.shown<ColorsSettingsActivity>(), "reset_colors").performClick()
        DeviceHost.run(1)
        assertFalse(prefs.contains("appbar_color"))
    }
}
