/*
 * Builds, through HourlyActivity.createIntent, the launch object for a list of hourly entries, a
 * start position and a color. The true flag and CURRENT_LOCATION are always fixed.
 */
package pl.bralavia.funnyweather.update

import android.content.Context
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly
import pl.bralavia.funnyweather.support.HourlyActivity

class HourlyActivityLauncher: Function4<Context, List<LFWeatherHourly>, Int, Int, Any> {

    override fun invoke(
        ctx: Context, lfw: List<LFWeatherHourly>,
        position: Int, color: Int
    ): Any =
        HourlyActivity.createIntent(ctx, lfw, position, true, color, Location2.CURRENT_LOCATION)

}
