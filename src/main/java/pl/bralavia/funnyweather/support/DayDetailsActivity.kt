/*
 * Shows one day's forecast as a column of date, conditions, temperature and wind cards, with a
 * native ad container over the last three and a banner. initContent reads the daily weather from
 * the launching intent and falls back to saved state. It logs where the visit came from, gives the
 * cards a shared TTS provider and the data, and launches layout adjustments as lifecycle
 * coroutines. onStart either sends the user to the intro or resumes ads and scrolls to the top.
 * onStop, onDestroy and onDarknessChanged deactivate, empty or refresh the ad slots.
 */
package pl.bralavia.funnyweather.support

import ads.slot.LifecycleEvent
import ads.slot.NativeAdContainer
import ads.slot.ForecastPlacement
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import app.compat.getParcelableCompat
import app.compat.getParcelableExtraCompat
import kotlinx.coroutines.launch
import app.log.Logger2
import app.platform.isAndroid7OrLater
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.SensorListeners
import pl.bralavia.funnyweather.WeatherProvidersView
import pl.bralavia.funnyweather.cards.CardsSpeaker
import pl.bralavia.funnyweather.cards.ConditionsCard
import pl.bralavia.funnyweather.cards.DateCard
import pl.bralavia.funnyweather.cards.ScrollDownOnAdsAction
import pl.bralavia.funnyweather.cards.TemperatureCard
import pl.bralavia.funnyweather.cards.TtsWrapper
import pl.bralavia.funnyweather.cards.WindCard
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import app.theme.AppColors
import app.util4.AppUtils
import app.util2.AppUtils2
import app.util2.AppUtils as AppUtilsV2
import app.util2.TtsHelper

class DayDetailsActivity : BannerAdActivity() {

    /**
     * Stays null when neither the intent nor saved state yields a parcel; the cards and providers
     * view still receive the null, but the subtitle and the delayed runnable are skipped.
     */
    private var weatherData: ImmutableLFWeatherDaily? = null

    private lateinit var dateCard: DateCard
    private lateinit var condCard: ConditionsCard
    private lateinit var tempCard: TemperatureCard
    private lateinit var windCard: WindCard
    internal lateinit var adCards: NativeAdContainer
    public override lateinit var toolbar: Toolbar
    internal lateinit var scrollView: NestedScrollView

    private lateinit var providersView: WeatherProvidersView

    override fun populateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.daily_details, menu)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        FirebaseAnalytics.getInstance(this).setUserProperty("daily_visited", "true")

        val callingIntent = intent

        // A failing parcel read is reported, not rethrown, so weatherData stays null and the
        // saved-state fallback below still gets a chance.
        try {
            weatherData = callingIntent.getParcelableExtraCompat(
                "pl.bralavia.funnyweather.extra.LFWeatherData_parcel",
                ImmutableLFWeatherDaily::class.java
            )
        } catch (e: RuntimeException) {
            Logger2.reportException(true, e)
        }

        // -1 means the extra is absent and nothing is logged; 0 logs a notification click, and any
        // other value is logged with its number, so 3 gives "widget_click_3".
        val source = callingIntent.getIntExtra("pl.bralavia.funnyweather.extra.intent_source", -1)
        if (source != -1) {
            if (source == SOURCE_NOTIFICATION) {
                AnalyticsLogger.instance.logEvent(null, "notification_click_" + "day")
            } else {
                AnalyticsLogger.instance.logEvent(null, "widget_click_$source")
            }
        }

        // Saved state is read only when the intent gave nothing, so intent data always wins.
        if (weatherData == null) {
            weatherData = savedInstanceState?.getParcelableCompat(
                "pl.bralavia.funnyweather.extrasaved_instance_weather_parcel",
                ImmutableLFWeatherDaily::class.java
            )
        }

        setContentView(R.layout.activity_daily_details)

        val llContent = findViewById<ViewGroup>(R.id.llContent)
        // Keeps the content's layout transitions from also animating the parent containers when
        // children change.
        llContent.layoutTransition.setAnimateParentHierarchy(false)

        toolbar = findViewById(R.id.toolbar)

        scrollView = findViewById(R.id.vertical_card_scroller)

        dateCard = findViewById<DateCard>(R.id.datex).apply {
            useCurrent = false
        }

        // The conditions and wind cards share the activity's one ttsProvider with the temperature
        // card, so all of them speak through the same helper.
        condCard = findViewById<ConditionsCard>(R.id.condx).apply {
            ttsProvider = this@DayDetailsActivity.ttsProvider
            useCurrent = false
        }

        tempCard = findViewById<TemperatureCard>(R.id.tempx).apply {
            setTtsDetailsMode(false, this@DayDetailsActivity.ttsProvider)
        }

        windCard = findViewById<WindCard>(R.id.windx).apply {
            val lifecycle = this@DayDetailsActivity.lifecycle

            ttsProvider = this@DayDetailsActivity.ttsProvider

            useCurrent = false

            this.lifecycle = lifecycle
        }

        bannerAd = findViewById(R.id.adView)

        // Only the conditions, temperature and wind cards go to the ad container, together with
        // every ForecastPlacement entry; the date card is left out.
        adCards = NativeAdContainer(
            this, llContent, listOf(
                condCard, tempCard,
                windCard
            ), ForecastPlacement.entries
        )

        adCards.onEvent(LifecycleEvent.PARENT_VISIBILITY)

        // Expanding the wind card scrolls through ScrollDownOnAdsAction, which holds both the
        // scroll view and the ad container.
        windCard.expandListener = ScrollDownOnAdsAction(scrollView, adCards)

        providersView = findViewById(R.id.providers)

        dateCard.setWeatherData(weatherData)
        condCard.setWeatherData(weatherData)
        tempCard.setWeatherData(weatherData)
        windCard.setWeatherData(weatherData)

        providersView.setProvidersNullable(weatherData?.raw?.providers)

        if (weatherData != null) {
            toolbar.subtitle = weatherData?.city

            // Posting defers DayDetailsRunnable type 1 until after initContent returns on the main
            // thread, and only when data exists.
            mainHandler.post(DayDetailsRunnable(this, 1))
        }

        // The scroll-down hint is hidden in portrait without a navigation bar, and also in
        // multi-window mode on Android 7 or later.
        if (AppUtils.isPortrait(this) && !AppUtils.hasNavigationBar(this)) {
            findViewById<View>(R.id.scroll_down).visibility = View.GONE
        }

        // In multi-window mode the content gets 16 dp extra top padding instead of a height
        // update; the height is recomputed only outside multi-window and when a navigation bar
        // exists.
        if (isAndroid7OrLater() && isInMultiWindowMode) {
            llContent.run {
                setPadding(
                    paddingLeft,
                    paddingTop + AppUtils.dpToPx(this@DayDetailsActivity, 16),
                    paddingRight,
                    paddingBottom
                )
            }
            findViewById<View>(R.id.scroll_down).visibility = View.GONE
        } else if (AppUtils.hasNavigationBar(this)) {
            lifecycleScope.launch {
                updateDayDetailsHeight(this@DayDetailsActivity)
            }
        }

        // The scroll margin update is launched on every creation, whatever branch ran above.
        lifecycleScope.launch {
            updateDayDetailsScrollMargin(this@DayDetailsActivity)
        }
    }

    /**
     * Both backing values are constant true, so isHomeButtonEnabled and adsHourly always return
     * true.
     */
    private val homeEnabled: Boolean = true
    val isHomeButtonEnabled: Boolean
        get() = homeEnabled

    private val adsAllowed: Boolean = true
    val adsHourly: Boolean
        get() = adsAllowed

    override fun onDarknessChanged(dark: Boolean) {
        super.onDarknessChanged(dark)

        // With ads off, the container drops to zero slots; otherwise DayDetailsRunnable type 0 is
        // posted to refresh them for the new darkness.
        if (!app.areAdsEnabled()) {
            adCards.setSlotCount(0)
        } else {
            mainHandler.post(DayDetailsRunnable(this, 0))
        }
    }

    private val screenTitle: String = "DayDetailsActivity"
    override fun getScreenTitle(): String = screenTitle

    private val ttsProvider: () -> TtsWrapper = DayDetailsTtsProvider(this)

    private val adPlacement: String = "ban_day"
    override val adLabel: String
        get() = adPlacement

    override val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"

    /** Created on first use by the TTS provider (DayDetailsTtsProvider). */
    internal var ttsHelper: TtsHelper? = null

    /**
     * The TTS helper exists only if the provider was used, hence the null-safe shutdown; ad slots
     * are emptied before the superclass teardown.
     */
    override fun onDestroy() {
        ttsHelper?.shutdown()
        adCards.setSlotCount(0)
        super.onDestroy()
    }

    override fun onStop() {
        // Sensor listeners are unregistered under this screen's tag, and ads are marked inactive
        // before the superclass stops.
        SensorListeners.unregister("DayDetailsActivity")
        adCards.dispatchEventInactive(LifecycleEvent.LIFECYCLE)
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // Home and up are switched off before ActionRunnable type 0 is posted; the action
                // bar it receives may be null.
                val lActionBar = supportActionBar
                lActionBar?.run {
                    setDisplayHomeAsUpEnabled(false)
                    setHomeButtonEnabled(false)
                }

                mainHandler.post(ActionRunnable(0, this@DayDetailsActivity, lActionBar))

                true
            }

            R.id.mi_speak -> {
                // Cards are read in order date, conditions, temperature, wind; invoking
                // ttsProvider here may create the helper on first use.
                CardsSpeaker.speakCards(
                    listOf(dateCard, condCard, tempCard, windCard),
                    ttsProvider.invoke().ttsHelper, "DayDetailsActivity"
                )

                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored only when non-null, which is what the saved-state fallback in initContent reads
        // back.
        weatherData?.let {
            outState.putParcelable("pl.bralavia.funnyweather.extrasaved_instance_weather_parcel", it)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val startIntro = defaultSharedPreferences.getBoolean("startIntro", false)

        // Either the stored flag or WeatherUiUtils.needsLegalAcceptance sends the user to the intro and
        // finishes this screen. Ads get the lifecycle event only when the screen stays.
        if (!startIntro && !WeatherUiUtils.needsLegalAcceptance(defaultSharedPreferences)) {
            adCards.onEvent(LifecycleEvent.LIFECYCLE)

            // Scroll back to the top
            scrollView.smoothScrollBy(
                0 - scrollView.scrollX,
                0 - scrollView.scrollY
            )
        } else {
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        }
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)

        // Every card, the ad container, the providers view and the scroll edge glow, which uses
        // the accent, take the new colors.
        dateCard.setColors(colors)
        condCard.setColors(colors)
        tempCard.setColors(colors)
        windCard.setColors(colors)
        adCards.setColors(colors)

        providersView.setColors(colors)

        AppUtilsV2.applyEdgeGlowColor(scrollView, colors.accent)
    }

    companion object {
        /**
         * Matches the intent_source extra value that initContent logs as a notification click.
         */
        const val SOURCE_NOTIFICATION = 0
    }
}
