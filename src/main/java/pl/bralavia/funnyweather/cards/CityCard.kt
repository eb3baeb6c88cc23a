/*
 * Shows a city's weather card whose expanded view has a "last sync" indicator with an animated
 * analog clock icon. bindViews must run first: it looks up the indicator, builds the clock
 * drawable and sizes its icon. updateViews then sets the indicator's text and moves the clock
 * hands to the weather timestamp, in the weather's own time zone when remoteTime is set.
 * setWeatherData sets the title to the city name, or to a random city name when there is no data.
 */
package pl.bralavia.funnyweather.cards

import pl.bralavia.funnyweather.getString3
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.annotation.Keep
import clock.ClockDrawable
import kotlin.jvm.JvmOverloads
import app.weather.phrases.PhraseUtils
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R
import app.util4.AppUtils
import java.util.GregorianCalendar

class CityCard @Keep @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AbstractTimeCard(
    context, attrs, R.layout.item_weather_city, defStyleAttr
) {
    override val nominalHeightDp: Int = 72
    override val expandedHeightDp: Int = 240

    private lateinit var lastSyncExpanded: ExpandedWeatherIndicator
    private lateinit var clockDrawable: ClockDrawable

    override fun bindViews() {
        super.bindViews()
        lastSyncExpanded = findViewById(R.id.last_sync_datetime_expanded)
        expandedViewList.add(lastSyncExpanded)

        clockDrawable = ClockDrawable(context).apply {
            hours = 0
            minutes = 0
            handsColor = Color.WHITE
            handsScale = 1f
            hourStrokeWidth = 3
            // Both hands get the same stroke width of 3.
            minuteStrokeWidth = hourStrokeWidth
            animationDuration = 500L
            interpolator = DecelerateInterpolator()
        }
        lastSyncExpanded.run {
            iconDrawable = clockDrawable
            iconView.run {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                (layoutParams as ViewGroup.MarginLayoutParams).run {
                    width = AppUtils.dpToPx(this@CityCard.context, 28)
                    // Height copies the width, so the icon box is a 28dp square converted to
                    // pixels.
                    height = width
                }
                foregroundGravity = Gravity.CENTER
                requestLayout()
            }
        }
    }

    /**
    * Updates views to show correct values at both expanded and collapsed state.
    */
    override fun updateViews() {
        // With no weather this returns before the base update, so the null case is left to
        // setWeatherData.
        val weather = weather ?: return
        super.updateViews()
        lastSyncExpanded.value =
            if (remoteTime) { weather.timestampRemote           } else {
                                weather.timestamp               }
        val calendar = GregorianCalendar()
        if (remoteTime) {
            // If the raw data has no zone, the device default is used; without remoteTime the
            // calendar keeps the device zone anyway.
            calendar.timeZone = weather.raw.timeZone ?: java.util.TimeZone.getDefault()
        }
        calendar.timeInMillis = weather.raw.timestamp
        // HOUR is the 12-hour field (0–11), so 14:30 shows hands at 2 and 30, which fits an analog
        // face.
        clockDrawable.setTime(
            calendar[GregorianCalendar.HOUR],
            calendar[GregorianCalendar.MINUTE], animated = true
        )
    }

    override fun setWeatherData(weather: LFWeather?) {
        super.setWeatherData(weather)
        if (weather == null) {
            // With no data the indicator shows a "not available" text while the clock drawable is
            // started.
            val text = getString3(context, R.string.n_a)
            lastSyncExpanded.value = text
            titleTextView.text = PhraseUtils.randomCityName(context)
            clockDrawable.start()
        } else {
            titleTextView.text = weather.city
        }
    }
}
