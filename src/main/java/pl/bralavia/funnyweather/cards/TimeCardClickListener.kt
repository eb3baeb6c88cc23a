/*
 * Handles clicks on the time card's views and picks its behaviour from the action code given at
 * construction. Code 0 flips the card between remote and local time, and any other code sends the
 * report's coordinates to a map app through a geo URI.
 */
package pl.bralavia.funnyweather.cards

import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.getFormattedString
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import reporting.ErrorReporter
import logging.LogLevel
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R

internal class TimeCardClickListener(private val card: AbstractTimeCard, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
          when (action) {
            0 -> {
                card.remoteTime = !card.remoteTime
                // This label is set first, and when the report is valid updateViews then replaces
                // it with one naming weather.city.
                card.switchTimeModeButton.text = if (card.remoteTime) {
                    card.context.getFormattedString(R.string.time_mode_remote,
                        getString3(card.context, R.string.city1)
                    )
                } else
                    getString3(card.context, R.string.time_mode_local)
                card.updateViews()
            }
              else -> with (card) {
                val context = context ?: return
                // Without raw weather data the miss is reported at BUG level and nothing opens.
                val raw = weather?.raw
                if (raw == null) {
                    ErrorReporter.report(LogLevel.BUG, "AbstractTimeCard", "openMaps: no coordinates")
                    return
                }
                val lat = raw.locLat.toString()
                val lon = raw.locLon.toString()
                if (lat == null || lon == null) return
                try {
                    // Example: coordinates 52.2 and 21.0 give geo:52.2,21.0, opened with
                    // ACTION_VIEW. The analytics event is logged only if startActivity did not
                    // throw.
                    val uri = "geo:$lat,$lon"
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                    AnalyticsHelper.logSimpleEvent(
                        AnalyticsLogger.instance,
                        "Maps opened"
                    )
                } catch (e: ActivityNotFoundException) {
                    ErrorReporter.report(LogLevel.FAIL, "UiUtils", "launchMapsApp: ", e)
                }
            }
          }
    }

}
