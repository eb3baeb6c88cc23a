package inmobi.ads

import android.view.View
import pl.bralavia.funnyweather.cards.CardTtsHost
import weather.codec.WeatherRawUtils

/** Reads the weather of [card] aloud on a click. */
class SpeakWeatherClickListener(private val card: CardTtsHost) : View.OnClickListener {

    override fun onClick(v: View?) {
        WeatherRawUtils.speakWeather(card)
    }
}
