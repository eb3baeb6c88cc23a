package format

import android.content.Context
import android.text.format.DateFormat
import app.weather.bundle.ConditionGroup
import details.ConditionDetails
import java.text.SimpleDateFormat
import java.util.Locale
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R

/** Text pieces of the morning/evening notifications. */
object ContentTypeFactory {

    private val detailGroups = arrayOf(ConditionGroup.PRECIP, ConditionGroup.CLOUD, ConditionGroup.WIND)

    /**
     * The detail line (precipitation, cloud cover, wind; groups without text are skipped), then,
     * when both are given, a line with the temperature range.
     */
    @JvmStatic
    fun buildSummary(context: Context, lo: String?, hi: String?, details: ConditionDetails): String {
        val text = StringBuilder(160)
        for (i in detailGroups.indices) {
            val detail = details.textFor(detailGroups[i]) ?: continue
            if (text.isNotEmpty()) text.append(' ')
            text.append(detail)
        }
        if (lo != null && hi != null) {
            text.append('\n').append(context.getFormattedString(R.string.temperature_summary, lo, hi))
        }
        return text.toString()
    }

    /** The entry's time as hour and minutes, 12- or 24-hour as the locale prefers (e.g. "14:00"). */
    @JvmStatic
    fun formatHour(weather: LFWeather): String {
        val locale = Locale.getDefault()
        val pattern = DateFormat.getBestDateTimePattern(locale, "jj:mm")
        return SimpleDateFormat(pattern, locale).format(weather.timestampRaw)
    }
}
