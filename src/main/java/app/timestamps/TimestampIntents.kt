package app.timestamps

import android.content.Context
import android.content.Intent
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.support.DayDetailsActivity

/** Intents that open the day details screen, with the extras DayDetailsActivity reads. */
object TimestampIntents {

    /**
     * Opens DayDetailsActivity for [daily]. [source] is DayDetailsActivity.SOURCE_NOTIFICATION or a widget
     * source for analytics, -1 when opened from the app.
     */
    @JvmStatic
    fun createIntent(context: Context, daily: LFWeatherDaily, source: Int): Intent =
        Intent(context, DayDetailsActivity::class.java)
            .putExtra("pl.bralavia.funnyweather.extra.LFWeatherData_parcel", daily)
            .putExtra("pl.bralavia.funnyweather.extra.intent_source", source)
}
