package details

import android.content.Context
import notification.WeatherNotificationTask
import app.weather.bundle.ConditionGroup
import java.util.EnumMap
import pl.bralavia.funnyweather.getLocalizedString
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R

/**
 * The weather entries a notification's detail line describes, one per condition group, plus an
 * optional ready-made cloud cover value that replaces the cloud entry's own.
 */
class ConditionDetails(private val context: Context) {

    private val entries = EnumMap<ConditionGroup, LFWeather?>(ConditionGroup::class.java)

    private var cloudText: String? = null

    /** Sets the entry described for [group]; null leaves the group out. */
    fun put(group: ConditionGroup, weather: LFWeather?) {
        entries[group] = weather
    }

    /** Sets the average cloud cover text (e.g. "30%") shown instead of the cloud entry's value. */
    fun putCloudText(text: String?) {
        cloudText = text
    }

    /** The detail text for [group], or null when there is nothing to show. */
    fun textFor(group: ConditionGroup): String? {
        val cloud = cloudText
        if (group == ConditionGroup.CLOUD && cloud != null) {
            return WeatherNotificationTask.nonBreakingSpaces(
                "${context.getLocalizedString(R.string.cloud_cover)} " +
                    "${context.getLocalizedString(R.string.average_short)}: $cloud"
            )
        }
        return WeatherNotificationTask.buildDetailText(context, entries[group], group)
    }
}
