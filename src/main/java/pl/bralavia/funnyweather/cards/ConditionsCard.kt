/*
 * Current-conditions card that builds on the speech and expand support of its parent. It binds six
 * ExpandedWeatherIndicator rows and adds them to expandedViewList. setWeatherData picks row icons
 * from the raw pressure and precipitation probability, then fills the main icon, the funny text,
 * textId and every row, either from the weather's formatted fields or, when weather is null, with
 * a random no-data phrase and the n/a string. getTtsEngine reads back what was last put on screen.
 */
package pl.bralavia.funnyweather.cards

import pl.bralavia.funnyweather.getString3
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import app.weather.getWeatherIconRes
import app.weather.phrases.PhraseUtils
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R as SharedR
import app.util2.AppUtils
import app.util2.Speech

class ConditionsCard @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TtsWeatherCard(context, attrs, R.layout.item_weather_current, defStyle) {

    override val cardId = 1

    override val expandedHeightDp = 512

    private lateinit var precipProbabExpanded: ExpandedWeatherIndicator
    private lateinit var precipIntensExpanded: ExpandedWeatherIndicator
    private lateinit var pressExpanded: ExpandedWeatherIndicator
    private lateinit var humidExpanded: ExpandedWeatherIndicator
    private lateinit var uviExpanded: ExpandedWeatherIndicator
    private lateinit var cloudCoverExpanded: ExpandedWeatherIndicator

    override fun bindViews() {
        // Calling super first lets the parent bind its own views, such as funnyTextView and
        // ttsButton, before this card's rows.
        super.bindViews()
        precipProbabExpanded = findViewById<ExpandedWeatherIndicator>(R.id.precipProbabExpanded)
        precipIntensExpanded = findViewById<ExpandedWeatherIndicator>(R.id.precipIntensExpanded)
        pressExpanded = findViewById<ExpandedWeatherIndicator>(R.id.pressExpanded)
        humidExpanded = findViewById<ExpandedWeatherIndicator>(R.id.humidExpanded)
        uviExpanded = findViewById<ExpandedWeatherIndicator>(R.id.uviExpanded)
        cloudCoverExpanded = findViewById<ExpandedWeatherIndicator>(R.id.cloudCoverExpanded)

        // The six rows join the list kept by the expandable parent, in the order they are added
        // here.
        expandedViewList.add(precipProbabExpanded)
        expandedViewList.add(precipIntensExpanded)
        expandedViewList.add(pressExpanded)
        expandedViewList.add(humidExpanded)
        expandedViewList.add(uviExpanded)
        expandedViewList.add(cloudCoverExpanded)
    }

    override fun setWeatherData(weather: LFWeather?) {
        super.setWeatherData(weather)

        // The thresholds are checked top to bottom: 985 gives the tornado, 995 the lightning, 1020
        // the sun, and 1000 through 1015 fall to the else branch and give rain. A NaN pressure
        // gives the crossed-out cloud, while no weather at all shows the sun.
        @DrawableRes val pressIconRes = if (weather == null)
            R.drawable.ic_sun
        else weather.raw.pressure.let {
            when {
                it.isNaN() -> R.drawable.ic_cloud_slash
                it < 990 -> R.drawable.ic_tornado
                it < 1000 -> R.drawable.ic_cloud_lightning
                it > 1015 -> R.drawable.ic_sun
                else -> R.drawable.ic_cloud_rain
            }
        }

        pressExpanded.icon = pressIconRes
        uviExpanded.icon = getWeatherIconRes(weather, !expanded)

        // The probability is compared as a fraction: 0.3 gives the shoe prints and 0.5 or more the
        // umbrella. Both NaN and null weather fall back to the down caret.
        @DrawableRes val precipProbabIconRes = if (weather == null)
            R.drawable.ic_caret_down
        else weather.raw.precipProbability.let {
            when {
                it.isNaN() -> R.drawable.ic_caret_down
                it < 0.5 -> R.drawable.ic_shoe_prints
                else -> R.drawable.ic_umbrella
            }
        }

        precipProbabExpanded.icon = precipProbabIconRes

        if (weather == null) {
            val na = getString3(context, SharedR.string.n_a)

            iconImageView.setImageResource(R.drawable.ic_cloud_slash)
            // Both branches store the shown drawable id as the icon's view tag, next to the image
            // itself.
            iconImageView.tag = R.drawable.ic_cloud_slash
            val noDataFunnyTextResId = PhraseUtils.randomNoDataText()
            funnyTextView.text = getString3(context, noDataFunnyTextResId)
            // textId keeps the random phrase's resource id, which getTtsEngine passes on when
            // speaking.
            textId = noDataFunnyTextResId

            precipProbabExpanded.value = na
            precipIntensExpanded.value = na
            pressExpanded.value = na
            humidExpanded.value = na
            cloudCoverExpanded.value = na
            uviExpanded.value = na
        } else {
            iconImageView.setImageResource(weather.icon)
            iconImageView.contentDescription = getString3(context, weather.units)

            iconImageView.tag = weather.icon
            funnyTextView.text = weather.condFunny
            textId = weather.condTextId

            precipProbabExpanded.value = weather.precipProbability
            // With snow, the intensity row is reused for snow cover, so both its value and its
            // title switch. The other branch resets the title, so a later update without snow
            // restores it.
            if (weather.hasSnow) {
                precipIntensExpanded.value = weather.snowFormatted
                precipIntensExpanded.title = getString3(context, SharedR.string.snow_cover)
            } else {
                precipIntensExpanded.value = weather.precipIntensity
                precipIntensExpanded.title = getString3(context, SharedR.string.precip_intensity)
            }
            pressExpanded.value = weather.pressureFormatted
            humidExpanded.value = weather.humidityFormatted
            cloudCoverExpanded.value = weather.cloudsFormatted
            uviExpanded.value = weather.uvIndexFormatted
        }
    }

    /**
     * The message is built on demand from the current title text, the funny text and textId, so it
     * always matches the last setWeatherData call.
     */
    override fun getTtsEngine(): Speech {
        val temp = titleTextView.text.toString()
        val condition = funnyTextView.text.toString()

        return AppUtils.buildMessageDetails(textId, temp, "", condition)
    }
}
