/*
 * Represents one ad position: it builds a NativeAdLoader and a requester from the ad network
 * chosen at construction, and stores each loaded ad so that the current or a later view can show
 * it. The slot's state comes from the destroyed flag and the per-event flags, and it is RESUMED
 * only when every event is active. setEventActive and setEventInactive recompute that state, and
 * on a change they call onStateChanged, which loads, pauses or tears down the slot. In init the
 * controller must exist first, because its retryTask and onLoaded are passed to the factory, and
 * the requester is then handed back to the controller.
 */
package ads.slot

import android.os.Handler
import android.os.Looper
import app.ads.AnalyticsAdListener
import reporting.ErrorReporter
import app.network.AdNetworkSelector
import app.view.FullEnumMap
import pl.bralavia.funnyweather.AdTypeNative
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.support.LApplication

class AdSlot(
    activity: BaseActivity,
    slotIndex: Int,
    adLabel: String,
    position: AdPlacement,
    slotLabel: String,
    val preloadEnabled: Boolean,
) {
    private val app: LApplication = ErrorReporter.getApplication()
    private val mainHandler = Handler(Looper.getMainLooper())
    val lifecycleStates: FullEnumMap<LifecycleEvent, Boolean>
    val controller: NativeAdLoader
    val adHolder: NativeAdRequester
    var nativeAd: NativeAd2? = null
    var adView: AdView2? = null
    var destroyed = false
    /**
     * Set when LIFECYCLE turns active while another event still keeps the slot paused, so that the
     * later change to RESUMED still passes true to loadAd.
     */
    private var lifecycleFlag = false

    init {
        val analyticsListener = AnalyticsAdListener(AdTypeNative.NATIVE, adLabel, false)
        lifecycleStates = FullEnumMap(LifecycleEvent::class.java) { preloadEnabled }
        val uniqueLabel = "$slotLabel#$slotIndex"
        val adsManager = AdNetworkSelector.resolveAdNetwork()
        controller = NativeAdLoader(uniqueLabel, adsManager) { ad: NativeAd2 ->
            nativeAd = ad
            adView?.setNativeAd(ad)
        }
        val retryTask = controller.retryTask
        retryTask.listener = analyticsListener
        adHolder = adsManager.adFactory.createLoader(activity, position, uniqueLabel, retryTask, controller.onLoaded)
        controller.requester = adHolder
        // Stagger the first load of each slot
        mainHandler.postDelayed({
            controller.loadAd(false)
        }, slotIndex * 1024L + 64)
    }

    fun tryLoad() {
        // Loads only when every event is active, the slot is not destroyed and the application
        // reports ads enabled.
        if (state == LifecycleState.RESUMED && app.areAdsEnabled()) {
            controller.loadAd(false)
        }
    }

    fun setEventInactive(event: LifecycleEvent) {
        val oldState = state
        lifecycleStates.put(event, false)
        val newState = state
        if (newState != oldState) {
            onStateChanged(event, newState)
        }
    }

    fun setEventActive(event: LifecycleEvent) {
        val oldState = state
        // The value that put returns for this event is asserted non-null and read as whether the
        // event was already active.
        val wasAlreadyActive = lifecycleStates.put(event, true)!!
        if (!wasAlreadyActive && event == LifecycleEvent.LIFECYCLE) {
            lifecycleFlag = true
        }
        val newState = state
        val handled = if (newState != oldState) onStateChanged(event, newState) else false
        // onStateChanged returns true only for a change to RESUMED, which has already loaded; a
        // slot that was already RESUMED still calls loadAd on each activation.
        if (!handled && newState == LifecycleState.RESUMED) {
            controller.loadAd(false)
        }
    }

    fun onStateChanged(event: LifecycleEvent, state: LifecycleState): Boolean = when (state) {
        LifecycleState.RESUMED -> {
            // Example: LIFECYCLE turns active while VISIBILITY is inactive, so the flag is set and
            // the slot stays PAUSED; when VISIBILITY turns active, this branch sees the flag,
            // clears it and loads with true.
            val isLifecycleEvent = event == LifecycleEvent.LIFECYCLE || lifecycleFlag
            if (isLifecycleEvent) {
                lifecycleFlag = false
            }
            controller.loadAd(isLifecycleEvent)
            true
        }
        LifecycleState.PAUSED -> {
            controller.tracker.setActive(false)
            // Pausing stops the tracker and drops the controller's pending messages, but
            // mainHandler is left alone, so the staggered first load can still run.
            controller.handler.removeCallbacksAndMessages(null)
            false
        }
        LifecycleState.DESTROYED -> {
            destroyed = true
            // Destroying also cancels the staggered first load if it has not run yet.
            mainHandler.removeCallbacksAndMessages(null)
            controller.tracker.setActive(false)
            controller.handler.removeCallbacksAndMessages(null)
            adView?.destroyAd()
            false
        }
    }

    val state: LifecycleState
        get() = when {
            destroyed -> LifecycleState.DESTROYED
            lifecycleStates.values.any { !it } -> LifecycleState.PAUSED
            else -> LifecycleState.RESUMED
        }
}
