/*
 * Shows the weekly forecast in a RecyclerView, switching between a placeholder adapter used while
 * no days are known and a ForecastAdapter once weekItems holds entries. Days come from saved state
 * or a shared cache in onCreateView, and later from WeatherUpdateListener, which is registered
 * there and removed in onDestroyView. Every path ends in refreshWeek, which stores the days in the
 * shared cache, feeds the forecast adapter and swaps adapters after an optional delay.
 * showCachedData records which adapter is current so onStart knows which one to wake. Visibility
 * changes also drive ad-controller events and a one-time onboarding snackbar.
 */
package app.weather.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.ideas.DummyAdapter
import app.ideas.ForecastAdapter
import app.ideas.ScrollNotifier
import app.ideas.SwipeUpdateListener
import app.theme.AppColors
import app.theme.ThemeManager
import app.sync.SyncReceiver
import app.util2.CacheRegistry
import app.util2.AppUtils as AppUtilsV2
import app.util2.DividerItemDecoration
import app.util2.TypedKey
import app.compat.getParcelableArrayListCompat
import logging.LogLevel
import app.util4.AppUtils
import app.platform.isAndroid7OrLater
import ads.slot.AdSlotConfig
import ads.slot.LifecycleEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import reporting.ErrorReporter
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.MainActivity
import snackbar.internal.Snackbar

class WeekFragment : BaseWeatherFragment() {

    /**
     * Set in onCreateView, so setColors and the delayed adapter swaps depend on the view having
     * been created.
     */
    private lateinit var recyclerView: RecyclerView
    private val cachedAdapter: DummyAdapter
    private val weekAdapter: ForecastAdapter

    /**
     * Both adapters are built at construction time with a theme snapshot so they exist before any
     * view does; setColors recolours them later.
     */
    init {
        val initialColors: AppColors = ThemeManager.getInstance().getSnapshot(ErrorReporter.appContext(), false)
        cachedAdapter = DummyAdapter(initialColors).apply { setHasStableIds(true) }
        weekAdapter = ForecastAdapter(initialColors)
    }

    /**
     * Stays true until refreshWeek sees at least one day, and is set back to true whenever the
     * list empties.
     */
    private var showCachedData: Boolean = true

    /**
     * Shared with WeatherUpdateListener, which clears and refills or prunes this list before
     * calling refreshWeek.
     */
    val weekItems: MutableList<ImmutableLFWeatherDaily> = ArrayList(16)
    private lateinit var itemDecoration: DividerItemDecoration

    /**
     * A single instance per fragment, so the object removed in onDestroyView is the same one added
     * in onCreateView.
     */
    private val weatherListener = WeatherUpdateListener(this)

    /**
     * Does nothing unless the host is a BaseActivity; the action is posted to the handler, not run
     * inline.
     */
    internal fun notifyHostUpdated() {
        (activity as? BaseActivity)?.let {
            handler.post(DeferredViewAction(it, 0))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = getActivity() as MainActivity? ?: return null
        // Balanced by removeReceiver in onDestroyView; each view creation registers the listener
        // again.
        weatherServiceBroker.addReceiver(weatherListener)

        val view = inflater.inflate(R.layout.fragment_recycler_wrap, container, false)

        swipeRefreshLayout = view.findViewById(R.id.forecast_swipe_refresh)
        recyclerView = view.findViewById(R.id.forecast_recycler_view)

        recyclerView.addOnScrollListener(OnboardingScrollListener(this))

        recyclerView.setLayoutManager(LinearLayoutManager(view.context))

        itemDecoration = DividerItemDecoration(view.context)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        weekAdapter.themeSource = this

        swipeRefreshLayout.setOnRefreshListener(SwipeUpdateListener(this, activity))

        // Restored state wins over the shared cache. The "week_data" key must match the one
        // written in onSaveInstanceState.
        val weekData = if (savedInstanceState != null) {
            getParcelableArrayListCompat(
                savedInstanceState,
                "week_data",
                ImmutableLFWeatherDaily::class.java
            )
        } else {
            CacheRegistry.getSharedArrayList(TypedKey(
                "WeekFragment", ImmutableLFWeatherDaily::class.java)).trimmed
        }

        // When neither source has data, weekItems keeps whatever it already held.
        if (weekData != null) {
            weekItems.clear()
            weekItems.addAll(weekData.filterIsInstance<ImmutableLFWeatherDaily>())
        }

        // Bottom padding is 16 dp, plus the navigation bar height when in portrait with a
        // navigation bar and not in multi-window mode. The multi-window check is only made on
        // Android 7 or later. Example: 32 px plus a 96 px bar gives 128 px.
        val basePadding = AppUtils.dpToPx(activity, 16)
        if (AppUtils.isPortrait(activity) && AppUtils.hasNavigationBar(activity) &&
            (!isAndroid7OrLater() || !activity.isInMultiWindowMode)) {

            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                basePadding + AppUtils.getNavigationBarHeight(activity)
            )
        } else {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                basePadding
            )
        }

        setColors(activity.themeDelegate.colors)
        // Passing true makes refreshWeek swap adapters with no 384 ms delay on first display.
        refreshWeek(true)
        lifecycleScope.launch { mainActivityInitCoroutine(this@WeekFragment, activity) }

        return view
    }

    /**
     * Stops the spinner, unregisters the listener, drops ad slots to zero and clears pending
     * adapter handler messages, so nothing reaches the destroyed view.
     */
    override fun onDestroyView() {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.clearAnimation()
        recyclerView.clearAnimation()
        weatherServiceBroker.removeReceiver(weatherListener)
        weekAdapter.adController?.setSlotCount(0)
        weekAdapter.handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the adapter's current days rather than weekItems, copied into a fresh ArrayList.
        val safeCopy = ArrayList(weekAdapter.days)
        outState.putParcelableArrayList("week_data", ArrayList(safeCopy))
        super.onSaveInstanceState(outState)
    }

    override fun onVisibilityChanged(parentVisible: Boolean) {
        setParentVisible(parentVisible)

        with(weekAdapter) {
            // Ad events and the ScrollNotifier post happen only on a real change of parent
            // visibility, not on repeated calls with the same value.
            if (this.parentVisible != parentVisible) {
                this.parentVisible = parentVisible
                if (parentVisible) {
                    adController?.onEvent(LifecycleEvent.PARENT_VISIBILITY)
                } else {
                    adController?.dispatchEventInactive(LifecycleEvent.PARENT_VISIBILITY)
                }
                handler.post(ScrollNotifier(this, 2))
            }
        }

        // Shows the onboarding hint once, after a short delay
        lifecycleScope.launch {
            // Visibility, activity, days and the preference are checked again after the 512 ms
            // wait because any of them may have changed meanwhile.
            delay(512)
            val activity = getActivity() as MainActivity?
            if (!visible || activity == null || weekAdapter.days.isEmpty() || !preferences.getBoolean("onboarding", true)) {
                return@launch
            }
            if (!activity.snackbarsEnabled) return@launch

            onboardingView = activity.padSnackbarLayout(
                R.string.onboarding,
                8000,
                0
            )
            onboardingView?.show()

            // The flag is cleared after showing, so the hint appears at most once while the
            // preference is kept.
            preferences.edit().putBoolean("onboarding", false).apply()
        }

        // Hiding the parent dismisses any onboarding snackbar still showing.
        if (!parentVisible) {
            onboardingView?.dismissByQueue(3)
        }
    }

    internal var onboardingView: Snackbar? = null

    /**
     * Redraws with animation regardless of the granted value.
     */
    override fun onResult(granted: Boolean) {
        refreshWeek(false)
    }

    override fun onStart() {
        super.onStart()
        // Before real days arrive, only the placeholder row at position 0 is re-bound; afterwards
        // the forecast adapter is told it is visible again.
        if (showCachedData) {
            cachedAdapter.notifyItemChanged(0)
        } else {
            weekAdapter.setLifecycleVisible(true)
        }
    }

    override fun onStop() {
        weekAdapter.setLifecycleVisible(false)
        super.onStop()
    }

    /**
     * The flag value is clamped to the slot maximum, so 5 with a maximum of 3 gives 3, and a
     * negative value gives 0. When ads are off the count is 0.
     */
    private fun getNativeAdCount(): Int {
        return if (app.areAdsEnabled()) {
            FeatureFlags.NATIVE_AD_ROW_COUNT.intValue().coerceIn(0, AdSlotConfig.instance.maxRowCount())
        } else {
            0
        }
    }

    override fun setColors(colors: AppColors) {
        colorHelper.applyColors(colors) {
            itemDecoration.divider.setTint(it.appBar)
            AppUtilsV2.setEdgeEffectColor(recyclerView, it.accent)
            swipeRefreshLayout.setColorSchemeColors(it.recyclerText)
            cachedAdapter.setColors(it)
            weekAdapter.setColors(it)
        }
    }

    /**
     * Swaps only when the adapter differs, which also keeps the divider decoration from being
     * added twice; the placeholder shows no dividers.
     */
    private fun setRecyclerAdapter(adapter: RecyclerView.Adapter<*>) {
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter)
            if (adapter is ForecastAdapter) {
                recyclerView.addItemDecoration(itemDecoration)
            } else {
                recyclerView.removeItemDecoration(itemDecoration)
            }
        }
    }

    fun refreshWeek(instantly: Boolean) {
        val activity = activity as MainActivity? ?: run {
            ErrorReporter.log(LogLevel.ACTIVITY_GONE, "WeekFragment", "setWeather: ")
            return
        }

        // A delayed swap (384 ms) lets the placeholder's row change play before the adapter is
        // replaced.
        val animationDelay = if (instantly) 0L else 384L
        val daysAvailable = weekItems.isNotEmpty()

        if (daysAvailable) {
            activity.viewsReady = true
            SyncReceiver.registered = activity.isWeatherFresh()
            // Writing the days to the shared cache lets a later onCreateView without saved state
            // start from them.
            CacheRegistry.getSharedArrayList(TypedKey(
                "WeekFragment", ImmutableLFWeatherDaily::class.java)
            ).update(weekItems)
            weekAdapter.updateDays(activity, weekItems, getNativeAdCount())
            showCachedData = false

            // When the fragment is not yet started, visibility is left for onStart, which relies
            // on showCachedData now being false.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
               weekAdapter.setLifecycleVisible(true)
            }
            cachedAdapter.showDummy = false
            cachedAdapter.notifyItemChanged(0)

            // The swap runs in lifecycleScope after the delay, so it uses the recyclerView as it
            // is at that moment.
            lifecycleScope.launch {
                delay(animationDelay)
                setRecyclerAdapter(weekAdapter)
                notifyHostUpdated()
            }
        } else {
            // An empty list still goes to the forecast adapter so it drops its old days before the
            // placeholder is swapped back in.
            weekAdapter.updateDays(activity, emptyList(), getNativeAdCount())
            activity.viewsReady = false
            SyncReceiver.registered = activity.isWeatherFresh()
            showCachedData = true
            cachedAdapter.showDummy = true
            cachedAdapter.notifyItemChanged(0)
            lifecycleScope.launch {
                delay(animationDelay)
                setRecyclerAdapter(cachedAdapter)
                notifyHostUpdated()
            }
        }
    }

}
