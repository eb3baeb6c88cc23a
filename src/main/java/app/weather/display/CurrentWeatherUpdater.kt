/*
 * Fills a MutableLFWeatherCurrent with text for the current conditions, building on
 * WeatherTextBuilder and writing into its output. Night is judged by comparing the device clock
 * with the start and end that IconResolver.UI gives for the place. The header adds sunrise and
 * sunset times and a one-sentence summary of the nearest phenomenon. The phenomenon list is copied
 * at construction, sorted by time in updateHeader and searched through PhenomenonFinder, and the
 * chosen Phenomenon's flags and indices pick the sentence and set phenomenonAt. refreshData sends
 * the three statistics labels to AnalyticsLogger.
 */
package app.weather.display

import app.prefs.BooleanPreference
import app.util4.AppUtils
import app.astro.IconResolver
import app.weather.phrases.CurrentIconCatalog
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly
import kotlin.math.min
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherCurrent
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

class CurrentWeatherUpdater(
    weatherCurrent: ImmutableWeatherRaw,
    locationName: String?,
    iconCatalog: CurrentIconCatalog,
    phenomena: List<*>?,
    uniqueTextGenerator: UniqueRandomTextGenerator
) : WeatherTextBuilder<MutableLFWeatherCurrent>(
    weatherCurrent,
    locationName,
    uniqueTextGenerator,
    iconCatalog
) {

    /**
     * toCollection copies the elements into a new ArrayList, so the sort in updateHeader reorders
     * only this copy and never the caller's list. A null argument leaves this null, and
     * updateHeader then skips the phenomenon part.
     */
    private val phenomena = phenomena?.toCollection(ArrayList())

    /**
     * Read once at construction, so a preference change only takes effect for a new instance.
     */
    private val fractionalTemp = BooleanPreference.FRACTIONAL_TEMP.read(prefs)
    override val logTag: String
        get() = "SetWeatherCurrent"

    override fun isTempFractional(): Boolean {
        return fractionalTemp
    }

    /**
     * Night means the current device time lies before start or after end of the range resolved
     * from the place and the data's timestamp. The data's own timestamp is not itself compared.
     */
    override fun isNight(): Boolean {
        val ur = IconResolver.UI.resolve(
            raw.locLat,
            raw.locLon,
            raw.timeZone,
            raw.timestamp
        )
        val now = System.currentTimeMillis()
        return now < ur.start || now > ur.end
    }

    public override fun refreshData() {
        with(AnalyticsLogger.instance) {
            logLabel("wstat_conditions", statistics.conditions)
            logLabel("wstat_temperature", statistics.temperature)
            logLabel("wstat_wind", statistics.wind)
        }
    }

    override fun updateHeader() {
        super.updateHeader()
        output.apply {
            val a = astroData
            // The start and end of astroData are used as sunrise and sunset, formatted in the
            // place's time zone as HH:mm or hh:mm a depending on is24Hour.
            sunsetTimeOnly = AppUtils.formatDate(a.end, raw.timeZone, null, if (is24Hour) "HH:mm" else "hh:mm a")
            sunriseTimeOnly = AppUtils.formatDate(a.start, raw.timeZone, null, if (is24Hour) "HH:mm" else "hh:mm a")
        }

        // Without a list, sunrise and sunset are still set, but every phenomenon field keeps
        // whatever value it already had.
        phenomena?:return
        // Taken once as the reference time for the hour counts below. In the sort key, null
        // entries get Long.MAX_VALUE and end up last, and a non-null entry that is not an
        // LFWeather fails the cast.
        val ts = System.currentTimeMillis()
        // Sorted by time first, because the alert search only scans the first 24 entries.
        phenomena.sortWith(compareBy { (it as LFWeather?)?.timestampRaw ?: Long.MAX_VALUE })

        // At most the next 24 entries are searched for a phenomenon
        @Suppress("UNCHECKED_CAST")
        val alert = PhenomenonFinder.find(
            output, phenomena as List<LFWeatherHourly?>,
            min(phenomena.size, 24),
            context, false
        )

        // No alert: placeholder icon and text. Int.MIN_VALUE in phenomenonAt marks that there
        // is no phenomenon.
        if (alert == null) {
            output.apply{
                phenomenonIcon = R.drawable.ic_forecast_void_cast
                phenomenonSummary = getString2(R.string.no_phenomena)
                phenomenonAt = Int.MIN_VALUE
            }
            return
        }

        val sb = StringBuilder()
        // The alert's owner is cast to Phenomenon. Its ongoing flag chooses between the running
        // and the upcoming sentence, and endless and the indices choose the tail of that sentence.
        val p = alert.owner as Phenomenon
        val type = p.type
        val beginIndex = p.beginIndex
        // Example: beginIndex -2 and endIndex 5 give the ongoing text plus an hour count to
        // endWeather, and phenomenonAt = 5. An endless phenomenon says it will not end, and
        // phenomenonAt keeps the negative begin index.
        if (p.ongoing) {
            sb.append(getString2(R.string.ongoing_phenomenon)).append(' ')
            sb.append(getString2(type.textRes))
            sb.append(". ")
            if (p.endless) {
                sb.append(getString2(R.string.phenomenon_will_not_end))
                output.phenomenonAt = beginIndex
            }else {
                sb.append(getString2(R.string.phenomenon_will_end)).append(' ')
                val endIndex = p.endIndex
                // An index of 1 or less is described as under an hour without computing hours.
                // Larger indices use the real timestamp difference, so the hour count need not
                // equal the index.
                if (endIndex <= 1) {
                    sb.append(getString2(R.string.less_than_hour))
                }else {
                    sb.append(getString2(R.string.more_or_less)).append(' ')
                    // hoursUntil divides (endWeather.timestampRaw - ts) by an hour in milliseconds
                    // before rounding; e.g. 9,000,000 ms gives 2.5. The same number picks the
                    // plural form and fills it in.
                    val hours = PhenomenonUtils.hoursUntil(p, ts, true)
                    sb.append(context.resources.getQuantityString(R.plurals.number_of_hours, hours, hours)).append(' ')
                    sb.append(getFormattedString(R.string.phenomenon_around, p.endWeather.timestampSingleLine))
                }
                sb.append('.')
                output.phenomenonAt = endIndex
            }
        }else {
            // Upcoming case, mirroring the ongoing one but counting to beginWeather and storing
            // beginIndex in phenomenonAt.
            sb.append(getString2(R.string.next_phenomenon)).append(' ')
            sb.append(getString2(type.textRes))
            sb.append(". ")
            sb.append(getString2(R.string.phenomenon_will_start)).append(' ')
            val beginIndex2 = p.beginIndex
            if (beginIndex2 <= 1) {
                sb.append(getString2(R.string.less_than_hour))
            }else {
                sb.append(getString2(R.string.more_or_less)).append(' ')
                val hours = PhenomenonUtils.hoursUntil(p, ts, false)
                sb.append(context.resources.getQuantityString(R.plurals.number_of_hours, hours, hours))
                sb.append(' ')
                sb.append(getFormattedString(R.string.phenomenon_around, p.beginWeather.timestampSingleLine))
            }
            sb.append('.')
            output.phenomenonAt = beginIndex
        }
        // Reached only when an alert was found. phenomenonId stores the type's text resource, not
        // a separate id.
        output.apply{
            hourlyCardType = p.typeValue
            phenomenonSummary = sb.toString()
            phenomenonIcon = p.iconRes
            phenomenonId = type.textRes
        }
    }

    override fun createWeather(): MutableLFWeatherCurrent {
        return MutableLFWeatherCurrent()
    }
}
