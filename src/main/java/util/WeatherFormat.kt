package util

import android.content.Context
import androidx.preference.PreferenceManager
import app.util4.AppUtils2
import java.util.Locale
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.shared.R

object WeatherFormat {

    /**
     * Labels of the wind phrase variants, one per Beaufort force 0..11, each naming the force's
     * upper speed in the wind unit saved in preferences (e.g. "light air (about 3 mph)").
     */
    @JvmStatic
    fun windRangeLabels(context: Context): Array<String> {
        val patterns = context.resources.getStringArray(R.array.wind_variants)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val windSpeedUnit = LocationHelper.readWindUnit(sharedPreferences)
        return Array(12) { force ->
            val windMps = LocationHelper.beaufortToMps(force)
            val windValue = AppUtils2.formatLocalized(0, 1, windSpeedUnit.convert(windMps))
            patterns[force].format(Locale.getDefault(), windValue + " " + windSpeedUnit.symbol)
        }
    }
}
