package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import pl.bralavia.funnyweather.update.WeatherUpdaterService

/**
 * Runs the choice the user confirmed in the colour-legibility warning. Mode 0 saves [bkgColor]
 * and mode 1 opens the second (dark) picker with it.
 */
class ColorPickTask(
    @JvmField val fragment: ColorsSettingsActivity.ColorsSettingsFragment,
    @JvmField val dialog: ColorPickerDialog,
    @JvmField val editor: SharedPreferences.Editor,
    @JvmField val bkgColor: Int,
    @JvmField val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                dialog.dismiss()

                // Mode 0 stores one colour as both the light and the dark background and selects
                // "c". Without premium nothing is saved, but the cache is still reset.
                if (fragment.darkAllowed) {
                    editor.putInt("bkg_dark_color_val", bkgColor).putInt("bkg_color_val", bkgColor).putString("background", "c").apply()
                }

                WeatherUpdaterService.resetWeatherCache()
            }
            1 -> {
                dialog.dismiss()
                // Mode 1 closes the first picker and opens the second, carrying the first colour
                // along.
                fragment.showDarkColorPicker(editor, bkgColor)
            }
        }
    }
}
