/*
 * Builds the notification for the rest of today from a copied, time-filtered hourly list, an
 * optional daily forecast and an optional current reading, and refuses to run at 22:00 or later.
 * PhenomenonFinder is asked about the hours left before 22:00. Its result picks one of two paths:
 * a summary of the daily forecast when nothing is found, or a description of the phenomenon's time
 * span. Both paths use a footer built from extremes over one combined list of daily, current and
 * hourly entries. The intent comes from intentFactory in the daily path, from the constructor's
 * intent in one phenomenon case, and otherwise from fallbackIntentFactory.
 */
package notification

import android.content.Context
import android.content.Intent
import android.util.Pair
import app.intro.FunctionDispatcher
import app.log.Logger2
import app.ui.PhenomenonResult
import app.util2.CalendarHolder
import app.weather.bundle.ConditionGroup
import app.weather.bundle.WeatherCondition
import app.weather.display.AlertType
import app.weather.display.Phenomenon
import app.weather.display.TemperatureUtils
import app.weather.display.TimeFilter
import collections.ListUtils
import app.weather.display.PhenomenonFinder
import details.ConditionDetails
import format.ContentTypeFactory
import weather.format.WeatherFormatUtils
import java.util.Calendar
import kotlin.math.min
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.getLocalizedString
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.update.HourlyActivityLauncher

class MorningNotificationTask(
        context         : LApplication,
        hourlyWeather   : List<LFWeatherHourly>,
        dailyWeather    : ImmutableLFWeatherDaily?,
        currentWeather  : ImmutableLFWeatherCurrent?,
        private val intentFactory: FunctionDispatcher?,
        private val intent: Intent?,
        private val fallbackIntentFactory: HourlyActivityLauncher?)
    : WeatherNotificationTask(context)
{
    private val hourlyWeather = hourlyWeather
    private val dailyWeather: LFWeatherDaily? = dailyWeather
    private val currentWeather = currentWeather

    /**
     * Throws LRuntimeException in two cases: the hour is 22 or later, or there is neither a daily
     * forecast nor a phenomenon.
     */
    override fun createModel(): NotificationPayload {
        var hourlyWeather = hourlyWeather
        var dailyWeather = dailyWeather

        // A missing daily forecast is only logged here. If PhenomenonFinder also returns null, the
        // method aborts at the final else.
        if (dailyWeather == null) {

            Logger2.warn(
                    "SetNotificationMorning",
                    "compute: no forecast for today, using only hourlies"
            )
        }

        // Copies the list so that removeMatching works on a private ArrayList and not on the list
        // given to the constructor.
        hourlyWeather = ArrayList(hourlyWeather)
        val now = System.currentTimeMillis()
        // filter the hourly copy against the current time
        ListUtils.removeMatching(hourlyWeather, TimeFilter(now, 1))

        val nowHr: Int
        // Both the set and the read go through the one shared calendar, so they are done under the
        // same lock. Another thread cannot move the time between them.
        synchronized(CalendarHolder::class.java) {
            CalendarHolder.calendar.timeInMillis = System.currentTimeMillis()
            nowHr = CalendarHolder.calendar.get(Calendar.HOUR_OF_DAY)
        }
        if (nowHr >= 22) {
            throw LRuntimeException("Too late for morning")
        }

        // Limits the hourlies to the hours left before 22:00. At 08:00, hrLeft is 14, so 48
        // hourlies give numHr 14 and 10 hourlies give numHr 10.
        val hrLeft = 22 - nowHr
        val numHr = min(hourlyWeather.size, hrLeft)
        val current = currentWeather
        val ctx = host as Context
        val phenomenonResult: PhenomenonResult? = PhenomenonFinder.find(current, hourlyWeather, numHr, ctx, true)

        // The extra capacity of 2 is for the optional daily and current entries, which go before
        // the hourlies.
        val lfWeatherList = ArrayList<LFWeather>(hourlyWeather.size + 2)

        if (dailyWeather != null) lfWeatherList.add(dailyWeather)
        if (current != null) lfWeatherList.add(current)

        lfWeatherList.addAll(hourlyWeather.subList(0, numHr))

        var lftr: Pair<LFWeather?, LFWeather?>? = null
        // With zero or one entry, lftr stays null and both temperature strings are null. The
        // strict comparisons keep the earlier entry on a tie: a daily tempMax of 20 beats a later
        // hourly tempMax of 20. The low and high can come from different entries.
        if (lfWeatherList.size > 1) {
            var lo: LFWeather? = null
            var hi: LFWeather? = null
            for (w in lfWeatherList) {
                if (hi == null || w.raw.tempMax > hi.raw.tempMax) {
                    hi = w
                }
                if (lo == null || w.raw.tempMin < lo.raw.tempMin) {
                    lo = w
                }
            }
            lftr = Pair(lo, hi)
        }

        val loTemp: String?
        val hiTemp: String?
        if (lftr != null) {
            loTemp = lftr.first?.tempMinFormatted
            hiTemp = lftr.second?.tempMaxFormatted
        } else {
            loTemp = null
            hiTemp = null
        }

        val extra = ConditionDetails(ctx)

        // Precipitation and wind each come from the single entry with the largest value. With
        // fewer than two entries, null is stored instead.
        extra.put(ConditionGroup.PRECIP,
                (if (lfWeatherList.size <= 1) null
                else lfWeatherList.maxBy {it.raw.precipIntensity }))

        extra.put(ConditionGroup.WIND,
                (if (lfWeatherList.size <= 1) null
                else lfWeatherList.maxBy { it.raw.wind }))

        // Only this case uses the daily forecast as the message. The second null check below
        // repeats this condition.
        val isAwesome = phenomenonResult == null && dailyWeather != null

        val text:        String
        var img: Int
        var wc : WeatherCondition? = null
        var bt   : Int
        var intent: Intent? = null

        if (isAwesome && dailyWeather != null) {
            img = dailyWeather.icon
            wc = dailyWeather.raw.condition
            extra.putCloudText(dailyWeather.cloudsFormatted)
            bt = 1
            val head = ctx.getLocalizedString(R.string.periodic_notif_nothing_worse_today)
            // The footer here uses the daily forecast's own min and max, not the lo and hi found
            // across the combined list.
            val foot = ContentTypeFactory.buildSummary(ctx, dailyWeather.tempMinFormatted, dailyWeather.tempMaxFormatted, extra)
            text = dailyWeather.condFunny + "\n" + head + "\n" + foot
            dailyWeather.let { wx ->
                intent = intentFactory?.invoke(ctx, wx) as Intent?
            }
        } else if (phenomenonResult != null) {
            // A beginIndex of -1 selects the wording that starts from the current reading instead
            // of a formatted hour.
            val ph = phenomenonResult.owner as Phenomenon
            img = ph.iconRes
            val startHr = ph.beginIndex
            val phx = ph.beginWeather
            var hrDescr: String
            // An endless phenomenon gets open-ended wording. No end hour is read.
            if (ph.endless) {
                hrDescr = if (startHr != -1) {
                    ctx.getFormattedString(
                            R.string.periodic_notif_from_to_end,
                            ContentTypeFactory.formatHour(phx)
                    )
                } else {
                    ctx.getLocalizedString(R.string.periodic_notif_from_current_to_end)
                }
            } else {
                val isLast = phenomenonResult.flag
                // Equal begin and end indices mean a single point in time. Otherwise, the text
                // names a span that ends at endWeather's hour.
                if (ph.endIndex == startHr) {
                    hrDescr = if (startHr != -1) {
                        ctx.getFormattedString(
                                R.string.periodic_notif_phenomenon_at,
                                ContentTypeFactory.formatHour(phx)
                        )
                    } else {
                        val st = ctx.getLocalizedString(R.string.periodic_notif_phenomenon_current_ephemeral)
                        // This is the only place that uses the constructor's intent. addFlags
                        // changes that Intent and returns it, adding NEW_TASK and CLEAR_TOP.
                        intent = this.intent!!.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        st
                    }

                    hrDescr.apply {
                        // When the result's flag is set, the multiple-phenomena sentence is
                        // appended by reassigning hrDescr.
                        if (isLast) {
                            hrDescr +=  " " + ctx.getLocalizedString(R.string.periodic_notif_multiple_phenomena)
                        }
                    }
                } else {
                    val phy = ph.endWeather
                    hrDescr = if (startHr != -1) {
                        ctx.getFormattedString(
                                R.string.periodic_notif_from_to,
                                ContentTypeFactory.formatHour(phx),
                                ContentTypeFactory.formatHour(phy)
                        )
                    } else {
                        ctx.getFormattedString(
                                R.string.periodic_notif_from_current_to,
                                ContentTypeFactory.formatHour(phy)
                        )
                    }

                    hrDescr.apply {
                        if (isLast) {
                        hrDescr += " " + ctx.getLocalizedString(R.string.periodic_notif_multiple_phenomena)
                        }
                    }
                }
            }

            // For a real phenomenon, the cloud detail comes from the weather where it begins.
            // Otherwise, it is the mean cloud value over the combined list.
            if (ph.type !== AlertType.NO_PHENOMENON) {
                // find condition at startHr
                extra.put(ConditionGroup.CLOUD, phx)
            } else {
                // Компонент "облачность". Средняя за период.
                var cloud = 0.0;
                for (cw in lfWeatherList) {
                    cloud += cw.raw.clouds
                }
                // Clouds 0.2, 0.4 and 0.6 average to 0.4, which is passed as 40.0 to formatNumber
                // and followed by "%". An empty list skips the division and leaves 0.0.
                if (lfWeatherList.size != 0) cloud /= lfWeatherList.size.toDouble()
                extra.putCloudText(if (WeatherFormatUtils.isMissing(cloud)) ctx.getLocalizedString(R.string.n_a) else TemperatureUtils.formatNumber(0, 100 * cloud) + "%")
            }
            // Unlike the daily path, this footer uses the lowest and highest temperatures found
            // across the combined list.
            var foot = ContentTypeFactory.buildSummary(ctx, loTemp, hiTemp, extra)
            // Temperature phenomena open with the start weather's temperature text. All other
            // types open with its condition text.
            text = if (ph.type == AlertType.COLD_TEMP || ph.type == AlertType.HOT_TEMP) {
                phx.tempFunny + "\n" + hrDescr + "\n" + foot
            } else {
                phx.condFunny + "\n" + hrDescr + "\n" + foot
            }

            wc = ph.condition
            // bt is 1 in the daily path and the phenomenon's typeValue here. Only the fallback
            // intent factory uses it.
            bt = ph.typeValue
        } else {
            throw LRuntimeException("SetNotificationMorning getData: no daily weather and no phenomenon! Aborting!")
        }
        val title = ctx.getLocalizedString(R.string.today)
        // The fallback runs only when neither path produced an intent. The start index is -1 when
        // there is no phenomenon.
        if (intent == null && fallbackIntentFactory != null) {
            val phenomenonStartIndex = (phenomenonResult?.owner as Phenomenon?)?.beginIndex ?: -1
            intent = fallbackIntentFactory.invoke(ctx, hourlyWeather, phenomenonStartIndex, bt) as Intent
        }
        val bitmap = renderToBitmap(img)
        val color = ctx.getColor(WeatherNotificationTask.getTemperatureColor(wc, phenomenonResult))

        return NotificationPayload(title, text, img, bitmap, intent, color)
    }
}
