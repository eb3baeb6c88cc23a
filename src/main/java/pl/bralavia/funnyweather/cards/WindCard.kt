/*
 * Shows the wind card: speed, bearing and gust, with a main icon picked from the Beaufort force
 * and a compass drawn on the expanded bearing indicator. setWeatherData fills the texts and then
 * either requests compass updates from WindCompassManager or unregisters them. Both calls are
 * keyed by compassToken. Expanding the card refreshes the compass and collapsing it unregisters.
 * Assigning lifecycle goes through LifecycleProperty, which moves lifecycleCallback from the old
 * lifecycle to the new one. bindViews must run before setWeatherData, since it binds the lateinit
 * indicators.
 */
package pl.bralavia.funnyweather.cards

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.WindCompassManager
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R
import app.theme.ThemeLifecycleObserver
import util.compassDrawable

class WindCard @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0,
) : WeatherValueCard(context, attrs, R.layout.card_wind, defStyleRes) {
    override val cardId: Int = 3
    private lateinit var expandedBearing: ExpandedWeatherIndicator
    private lateinit var expandedGust: ExpandedWeatherIndicator
    /**
     * A fixed identity object, so every requestUpdates and unregister call from this card refers
     * to the same registration.
     */
    internal val compassToken = Any()
    /**
     * The same instance is added to and removed from lifecycles by LifecycleProperty.
     */
    internal val lifecycleCallback = ThemeLifecycleObserver(this, 1)
    private val lifecycleDelegate = LifecycleProperty(this)

    override val expandedHeightDp: Int = 416

    // Setting this moves lifecycleCallback from the previous lifecycle to the new one
    var lifecycle: Lifecycle? by lifecycleDelegate


    public override fun bindViews() {
        super.bindViews()
        expandedBearing = findViewById(R.id.wind_direction_expanded)
        expandedGust = findViewById(R.id.wind_gust_expanded)
        // The compass drawable set here is the icon that updateCompass later passes to
        // WindCompassManager.
        expandedBearing.iconDrawable = compassDrawable(context)
        expandedViewList.add(expandedBearing)
        expandedViewList.add(expandedGust)
    }

    public override fun onCollapsed() = WindCompassManager.unregister(compassToken)

    override fun notifyExpandListener(expanded: Boolean) {
        super.notifyExpandListener(expanded)
        // Only expansion starts compass updates, and collapse is handled by onCollapsed.
        if (expanded) {
            updateCompass()
        }
    }

    fun updateCompass() {
        // Without weather there is no bearing, so no update is requested.
        val weather = weather ?: return
        val windBearing = weather.windBearingRaw
        val iconView = expandedBearing.iconView
        WindCompassManager.requestUpdates(
            iconView, windBearing.toFloat(), context, expanded, compassToken
        )
    }

    override fun setWeatherData(weather: LFWeather?) {
        super.setWeatherData(weather)
        iconImageView.run {
            // Speed is converted to Beaufort and truncated to Int. For example, force 2 takes the
            // <=3 branch and 10 or more gets its own drawable. Forces 4 to 9 fall through to the
            // same drawable used for missing data.
            val beaufort = weather?.let { AppSettings.BFRT.convert(it.raw.wind).toInt() }
            setImageResource(
                if (beaufort == null) 2131231120
                else if (beaufort <= 1) 2131231121
                else if (beaufort <= 3) 2131231122
                else if (beaufort >= 10) 2131231106
                else 2131231120
            )
        }
        if (weather == null) {
            val context = context
            val localizedStrings = LocaleHelper.getLocalizedStrings(context)
            val notAvailable = localizedStrings.getCensoredString(context, R.string.n_a)
            val windsNoData = R.string.winds_no_data
            valueTextView.text = notAvailable
            expandedBearing.value = notAvailable
            expandedGust.value = notAvailable
            run {
                textId = windsNoData
                funnyTextView.text = localizedStrings.getCensoredString(context, windsNoData)
            }
            // Without data there is no bearing to show, so compass updates for this card stop.
            WindCompassManager.unregister(compassToken)
        } else {
            valueTextView.text = weather.windFormatted
            expandedBearing.value = weather.windBearingFormatted
            expandedGust.value = weather.windGustFormatted
            run {
                funnyTextView.text = weather.windFunny
                textId = weather.windTextId
            }
            // The compass is refreshed with the new bearing, and the card's current expanded flag
            // is forwarded along with it.
            updateCompass()
        }
    }
}
