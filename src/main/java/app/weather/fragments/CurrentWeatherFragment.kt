/*
 * Shows the current-conditions screen as a set of cards with native ads placed among them.
 * onCreateView wires the cards to a shared TTS provider and builds the ad container. It restores
 * data from the saved bundle or the shared cache and makes this fragment the activity's visible
 * one. While the view exists, the fragment is registered with the sync receiver. onWeatherUpdate
 * drives the refresh spinner, takes new data for the matching location and drops stale data;
 * updateCards then pushes the data to the cards and to the activity's readiness flags.
 * onDestroyView writes the data back to the cache and releases TTS, the receiver and the ad slots.
 */
package app.weather.fragments

import ads.AdPlacements
import ads.slot.LifecycleEvent
import ads.slot.NativeAdContainer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import app.callbacks.AdCardsRefresh
import app.ideas.DispatchClickListener
import app.util2.CacheRegistry
import app.util2.AppUtils as AppUtilsV2
import app.util2.TtsHelper
import app.util2.TypedKey
import app.compat.getParcelableCompat
import app.consent.PromptType
import pl.bralavia.funnyweather.cards.TtsWrapper
import reporting.ErrorReporter
import lifecycle.LifecycleScopes
import androidx.transition.TransitionManager
import com.google.android.material.transition.MaterialFadeThrough
import weather.codec.WeatherRawUtils
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.WeatherProvidersView
import pl.bralavia.funnyweather.cards.CityCard
import pl.bralavia.funnyweather.cards.ConditionsCard
import pl.bralavia.funnyweather.cards.ExpandableWeatherCard
import pl.bralavia.funnyweather.cards.PhenomenonCard
import pl.bralavia.funnyweather.cards.ScrollDownOnAdsAction
import pl.bralavia.funnyweather.cards.TemperatureCard
import pl.bralavia.funnyweather.cards.WindCard
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import app.platform.isAndroid7OrLater
import app.init.ProcrastinatorStore
import app.sync.SyncReceiver
import app.sync.WeatherListener
import app.work.CoroutineLauncher
import app.theme.AppColors
import app.util4.AppUtils
import java.util.concurrent.TimeUnit

class CurrentWeatherFragment : BaseWeatherFragment(), WeatherListener {

    /**
     * Created in onCreateView; onStart, onStop, onVisibilityChanged and onResult all use it, so
     * they rely on the view having been created first.
     */
    private lateinit var adCards: NativeAdContainer

    private lateinit var cityCard: CityCard
    internal lateinit var condCard: ConditionsCard
    lateinit var tempCard: TemperatureCard
    internal lateinit var windCard: WindCard
    private lateinit var scrollView: NestedScrollView
    internal lateinit var phenomenonCard: PhenomenonCard
    private lateinit var providersView: WeatherProvidersView
    /**
     * Null until a card first asks ttsProvider for speech; shut down and reset to null in
     * onDestroyView, so the next view creates a fresh helper.
     */
    private var ttsHelper: TtsHelper? = null
    /** The cards' TTS source: the helper is created on first use and reused afterwards. */
    internal val ttsProvider: () -> TtsWrapper = {
        val helper = ttsHelper ?: TtsHelper(requireContext()).also { ttsHelper = it }
        TtsWrapper(helper, "CurrentFragment")
    }
    var refreshTimer: TtsHelper? = null
    /**
     * Null means there is no current data to show. It is kept across recreation through the bundle
     * and across view destruction through CacheRegistry.
     */
    private var weatherData: ImmutableLFWeatherCurrent? = null
    /**
     * Hourly list, kept only in CacheRegistry and never in the bundle, so after process recreation
     * it is available only if the cache still holds it.
     */
    internal var weatherItems: ArrayList<ImmutableLFWeatherHourly>? = null

    /**
     * Forwards parent visibility to the ad container: becoming visible sends PARENT_VISIBILITY
     * through onEvent, and becoming hidden sends it through dispatchEventInactive.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            adCards.onEvent(LifecycleEvent.PARENT_VISIBILITY)
        } else {
            adCards.dispatchEventInactive(LifecycleEvent.PARENT_VISIBILITY)
        }
    }

    override fun compareTo(weatherListener: WeatherListener): Int {
        return WeatherRawUtils.compareNullable(this, weatherListener)
    }

    /**
     * With ads disabled, the container is set to zero slots at once. Otherwise an AdCardsRefresh
     * is posted to the activity's main handler and runs later, not inside this callback.
     */
    override fun onResult(value: Boolean) {
        if (!ErrorReporter.getApp().areAdsEnabled()) {
            adCards.setSlotCount(0)
        } else {
            handler.post(AdCardsRefresh(adCards))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Without a MainActivity host no view is built, and the remaining setup below is skipped.
        val mainActivity: MainActivity = getActivity() as MainActivity? ?: return null

        // Paired with removeReceiver in onDestroyView, so updates arrive only while this view
        // exists.
        weatherServiceBroker.addReceiver(this)

        val root = inflater.inflate(R.layout.fragment_current, container, false)
        swipeRefreshLayout = root.findViewById(R.id.frag_now_swiperef)

        val scrollContent = root.findViewById<ViewGroup>(R.id.scroll_content).apply {
            // The layout must give scroll_content a LayoutTransition, or this call fails on null.
            // Turning off parent animation keeps card changes from animating the ancestors.
            layoutTransition.setAnimateParentHierarchy(false)
        }

        scrollView = root.findViewById(R.id.scrollview)
        swipeRefreshLayout.setOnRefreshListener(WeatherRefreshListener(this, mainActivity))
        cityCard = root.findViewById<CityCard>(R.id.card_city).apply {
            useCurrent = true
        }
        condCard = root.findViewById<ConditionsCard>(R.id.card_conditions).apply {
            ttsProvider = this@CurrentWeatherFragment.ttsProvider
            useCurrent = true
        }
        phenomenonCard = root.findViewById<PhenomenonCard>(R.id.card_phenomenon).apply {
            ttsProvider = this@CurrentWeatherFragment.ttsProvider
        }
        tempCard = root.findViewById<TemperatureCard>(R.id.card_temperature).apply {
            setTtsDetailsMode(true, this@CurrentWeatherFragment.ttsProvider)
        }
        windCard = root.findViewById<WindCard>(R.id.card_wind).apply {
            ttsProvider = this@CurrentWeatherFragment.ttsProvider
            useCurrent = true
            lifecycle = this@CurrentWeatherFragment.lifecycle
        }
        // Only the conditions, temperature and wind cards are passed to the ad container, together
        // with the scroll content it works in.
        val weatherCards = listOf(condCard, tempCard, windCard)
        adCards = NativeAdContainer(mainActivity,scrollContent, weatherCards, AdPlacements.CURRENT)
        providersView = root.findViewById(R.id.providers_info)

        // Expanding the wind card triggers ScrollDownOnAdsAction with the scroll view and ad
        // container.
        val expandableCard: ExpandableWeatherCard = windCard
        expandableCard.expandListener = ScrollDownOnAdsAction(scrollView, adCards)

        // A saved bundle takes priority over the shared cache; the cache is consulted only on a
        // fresh creation.
        weatherData = if (savedInstanceState != null) {
            savedInstanceState.getParcelableCompat(BUNDLE_WEATHER, ImmutableLFWeatherCurrent::class.java)
        } else {
            CacheRegistry.mainCache[TypedKey("CurrentFragment", ImmutableLFWeatherCurrent::class.java)] as ImmutableLFWeatherCurrent?
        }

        // Hourly items always come from the cache, whichever source supplied the current data.
        weatherItems = CacheRegistry.mainCache[TypedKey("CurrentFragment_hourly", ImmutableLFWeatherHourly::class.java)] as ArrayList<ImmutableLFWeatherHourly>?


        updateCards()

        root.findViewById<View>(R.id.nav_fill).run {
            // The nav_fill spacer gets the navigation bar's height only in portrait with a
            // navigation bar and outside multi-window mode. The multi-window check runs only on
            // Android 7 or later, where that mode exists.
            if (AppUtils.isPortrait(mainActivity) && AppUtils.hasNavigationBar(mainActivity) && (!isAndroid7OrLater() || !mainActivity.isInMultiWindowMode())) {
                layoutParams.height = AppUtils.getNavigationBarHeight(mainActivity)
                requestLayout()
            }
        }


        // Until cards_discovered is set, the CARDS_DISCOVERY prompt count is set to three more
        // than the days since first run, so day 10 gives 13. WeatherRefreshListener.onStateChanged
        // sets the flag.
        if (!preferences.getBoolean("cards_discovered", false)) {
            val promptTracker = ProcrastinatorStore.loadUpdateInfo()
            promptTracker.setCount(PromptType.CARDS_DISCOVERY, promptTracker.daysSinceFirstRun + 3, false)
        }

        // Colours are stored in colorHelper.pendingColors; setColors applies them to the views
        // only while colorHelper.ready is true.
        setColors(mainActivity.themeDelegate.colors)

        // appInitCoroutine runs in this fragment's lifecycle scope, so it is tied to this
        // fragment's lifecycle.
        CoroutineLauncher.launch(
            LifecycleScopes.scopeOf(this), null,
            { appInitCoroutine(this@CurrentWeatherFragment) })


        colorHelper.flush()

        mainActivity.currentFragment = this
        // When another fragment was active, it is marked hidden before this one is marked visible,
        // so each ad container gets matching visibility events. If this fragment was already
        // active, nothing changes.
        mainActivity.activeFragment.also { previousFragment ->
            if (previousFragment != this) {
                mainActivity.activeFragment = this
                previousFragment?.setParentVisible(false)
                setParentVisible(true)
            }

        }


        // Each view creation with a positive mismatch count clears both data sets, redraws the
        // empty cards and uses up one count. mainActivityInitCoroutine decrements the same counter
        // for the week screen.
        if (mainActivity.weatherMismatchState > 0) {
            weatherData = null
            weatherItems = null
            updateCards()
            mainActivity.weatherMismatchState--
        }


        // The menu is touched only once menuReady is true, which DeferredViewAction sets. The
        // locations item is enabled and shown only when the active fragment is a
        // CurrentWeatherFragment.
        mainActivity.run {
            if (!menuReady) return@run
            getMenuItem(R.id.menu_locations).run {
                val shouldBeEnabled = activeFragment is CurrentWeatherFragment
                if (shouldBeEnabled) {
                    isEnabled = true
                    isVisible = true
                } else {
                    isEnabled = false
                    isVisible = false
                }
            }
        }

        return root
    }

    /**
     * Writing the data back to the cache lets the next onCreateView without a bundle restore it.
     * Removing the receiver stops updates from reaching views that no longer exist.
     */
    override fun onDestroyView() {
        CacheRegistry.mainCache[TypedKey("CurrentFragment", ImmutableLFWeatherCurrent::class.java)] = weatherData
        CacheRegistry.mainCache[TypedKey("CurrentFragment_hourly", ImmutableLFWeatherHourly::class.java)] = weatherItems
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.clearAnimation()
        // Stops the speech engine so it cannot call into the destroyed view.
        ttsHelper?.let {
            it.shutdown()
            ttsHelper = null
        }
        weatherServiceBroker.removeReceiver(this)
        adCards.setSlotCount(0)
        super.onDestroyView()
    }

    /**
     * Only the current data goes into the bundle; the hourly list relies on the cache.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUNDLE_WEATHER, weatherData)
        super.onSaveInstanceState(outState)
    }

    /**
     * The ad container follows the fragment's start and stop through LIFECYCLE events: onEvent on
     * start and dispatchEventInactive on stop.
     */
    override fun onStart() {
        super.onStart()
        adCards.onEvent(LifecycleEvent.LIFECYCLE)
    }

    override fun onStop() {
        adCards.dispatchEventInactive(LifecycleEvent.LIFECYCLE)
        super.onStop()
    }

    /**
     * Returns early without a MainActivity host. A null weatherData is passed on to every card,
     * which then receives the empty state.
     */
    fun updateCards() {
        val context: MainActivity = getActivity() as MainActivity? ?: return
        val weatherData = weatherData
        cityCard.setWeatherData(weatherData)
        condCard.setWeatherData(weatherData)
        tempCard.setWeatherData(weatherData)
        phenomenonCard.setWeatherData(weatherData)
        windCard.setWeatherData(weatherData)
        context.run {
            // dataReady needs both current and hourly data, so current data alone leaves it false.
            // SyncReceiver.registered takes the activity's isWeatherFresh result.
            dataReady = (weatherData != null) && (weatherItems != null)
            SyncReceiver.registered = isWeatherFresh()
            if (weatherData != null) {
                providersView.setProviders(weatherData.raw.providers)

                // Fade-through: the new content fades in while scaling up from 0.92.
                TransitionManager.beginDelayedTransition(scrollView, MaterialFadeThrough())
                // With data present, tapping the phenomenon card dispatches through
                // DispatchClickListener with this fragment, the activity, the data and the value
                // 2.
                phenomenonCard.setOnClickListener(DispatchClickListener(
                    this@CurrentWeatherFragment,
                    context,
                    weatherData,
                    2))
            } else {
                providersView.setProviders(emptyList())
            }
        }
    }

    /**
     * An unfinished result only shows the spinner. A finished one hides the spinner and takes new
     * data only when it is for this fragment's location and has current conditions. Anything else
     * falls through to the staleness check.
     */
    override fun onWeatherUpdate(result: UpdateResult) {
        if (!result.isFinished()) {
            swipeRefreshLayout.isRefreshing = true
            return
        }
        swipeRefreshLayout.isRefreshing = false
        if (result.location == locationType) {
            val data = result.weather
            if (data != null) {
                val newWeatherData = data.current
                if (newWeatherData != null) {
                    weatherData = newWeatherData
                    val hourlyItems = data.hourly
                    weatherItems = if (hourlyItems != null) {
                        (hourlyItems as? ArrayList<ImmutableLFWeatherHourly>) ?: ArrayList(hourlyItems.filterIsInstance<ImmutableLFWeatherHourly>())
                    } else {
                        null
                    }
                    updateCards()
                    return
                }
            }
        }
        // Data older than four hours is dropped
        val localWeather = weatherData
        // The timestamp minus the current time is negative for past data. For data five hours old
        // the difference is -5h, which is below -4h, so it is cleared; at three hours it is kept.
        if (localWeather != null && localWeather.raw.timestamp - System.currentTimeMillis() < -TimeUnit.HOURS.toMillis(4)) {
            weatherData = null
            weatherItems = null
            updateCards()
        }
    }

    /**
     * The colours are always recorded as pending, but the views change only when colorHelper is
     * ready. A delayed transition on the swipe layout animates the switch.
     */
    override fun setColors(colors: AppColors) {
        colorHelper.pendingColors = colors
        if (!colorHelper.ready) {
            return
        }
        TransitionManager.beginDelayedTransition(this.swipeRefreshLayout)
        this.cityCard.setColors(colors)
        this.condCard.setColors(colors)
        this.phenomenonCard.setColors(colors)
        this.tempCard.setColors(colors)
        this.windCard.setColors(colors)
        this.adCards.setColors(colors)
        this.swipeRefreshLayout.setColorSchemeColors(colors.recyclerText)
        this.providersView.setColors(colors)
        // The scroll view's overscroll glow takes the accent colour.
        AppUtilsV2.applyEdgeGlowColor(scrollView, colors.accent)
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores weatherData and onCreateView reads it
         * back.
         */
        private const val BUNDLE_WEATHER = "lfweather"
    }
}
