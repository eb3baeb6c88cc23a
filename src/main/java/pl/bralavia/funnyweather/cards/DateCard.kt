/*
 * Card that shows the date of daily weather as its title, with a nominal height of 88 dp and an
 * expanded height of 256 dp.
 */
package pl.bralavia.funnyweather.cards

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

class DateCard @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractTimeCard(context, attrs, R.layout.item_weather_date, defStyle) {

    override val nominalHeightDp = 88
    override val expandedHeightDp = 256


    override fun setWeatherData(weather: LFWeather?) {
        super.setWeatherData(weather)
        (weather as? LFWeatherDaily)?.apply {
            titleTextView.text = date
        } ?: return
    }
}
