package pl.bralavia.funnyweather

import android.graphics.Color
import android.preference.PreferenceManager
import android.widget.Button
import androidx.core.graphics.ColorUtils
import app.theme.ColorNamer
import app.theme.SharedPrefsStore
import app.theme.ThemeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // each built-in theme: the app-bar colour is text on the window; the cards (app-bar text colour) carry
        // text in the window's colour, which the default blue reads at 3:1
        for (theme in ThemeManager.entries.filter { !it.isCustom() }) for (dark in listOf(false, true)) {
            fun color(namer: ColorNamer) = theme.getColor(namer.forMode(dark), main, SharedPrefsStore.instance)
            val window = color(ColorNamer.BACKGROUND)
            val card = ColorUtils.compositeColors(color(ColorNamer.APP_BAR_TEXT), window)
            assertTrue("$theme", ColorUtils.calculateContrast(color(ColorNamer.APP_BAR), window) >= 4.5)
            assertTrue("$theme", ColorUtils.calculateContrast(window, card) >= 3)
        }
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
