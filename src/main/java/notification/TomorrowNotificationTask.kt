/*
 * Builds the notification for tomorrow from a single daily forecast. PhenomenonFinder is given the
 * daily record with no hourlies and a count of zero. When a phenomenon is found, it chooses the
 * headline text and the icon. The body adds precipitation, cloud and wind details and the
 * temperature range.
 */
package notification

import android.content.Context
import android.content.Intent
import android.util.Pair
import app.intro.FunctionDispatcher
import app.ui.PhenomenonResult
import app.weather.bundle.ConditionGroup
import app.weather.display.Phenomenon
import app.weather.display.PhenomenonFinder
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.getLocalizedString
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.LApplication

class TomorrowNotificationTask(
        context         : LApplication,
        tomorrowWeather : ImmutableLFWeatherDaily,
        private val intentFactory: FunctionDispatcher?)
    : WeatherNotificationTask(context)
{
    private val tomorrowWeather = tomorrowWeather

    override fun createModel(): NotificationPayload {
        val ctx  = host as Context
        val t    = tomorrowWeather
        val p: PhenomenonResult? = PhenomenonFinder.find(t, null, 0, ctx, true)

        // The heading string below becomes the notification title. This title is the first line of
        // the content.
        val title = if (p == null) {
            t.condFunny
        } else {
            // headline text chosen by the phenomenon type's ordinal
            when ((p.owner as Phenomenon).type.ordinal) {
                3 -> t.tempFunny
                5, 6 -> t.windFunny
                else -> t.condFunny
            }
        }
        // Uses the phenomenon's icon when there is one, and otherwise the daily icon.
        val img: Int = (if (p != null) (p.owner as Phenomenon?)?.iconRes else null) ?: t.icon
        val heading = ctx.getLocalizedString(R.string.conds_tomorrow)
        val loRaw = t.tempMinFormatted
        val details = arrayOf(
                Pair(ConditionGroup.PRECIP, t),
                Pair(ConditionGroup.CLOUD , t),
                Pair(ConditionGroup.WIND , t)
        )
        val detail = StringBuilder(160)

        // Details that return null are skipped. A space follows each appended detail except the
        // one at index 2. So if only the wind detail is null, the line ends with a trailing space.
        for (i in details.indices) {
            val detailPair = details[i]
            val text = WeatherNotificationTask.buildDetailText(ctx, detailPair.second, detailPair.first) ?: continue
            detail.append(text)
            if (i == 2) break
            detail.append(' ')
        }
        val hiRaw = t.tempMaxFormatted

        // The temperature line is added only when both the min and max strings are present.
        if (hiRaw != null && loRaw != null) {
            val tStr = ctx.getFormattedString(R.string.temperature_summary, loRaw, hiRaw)
            detail.append('\n').append(tStr)
        }
        val content = title + "\n" + detail
        val color = ctx.getColor(WeatherNotificationTask.getTemperatureColor(t.raw.condition, p))
        val intent = intentFactory?.invoke(ctx, t) as Intent?
        val bitmap = renderToBitmap(img)

        return NotificationPayload(heading, content, img, bitmap, intent, color)
    }

}
