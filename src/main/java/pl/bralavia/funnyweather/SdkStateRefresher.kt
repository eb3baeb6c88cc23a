package pl.bralavia.funnyweather

import java.util.Collections
import java.util.EnumSet
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import pl.bralavia.funnyweather.support.LApplication

/**
 * Brings the ad SDKs ([Callback] entries) into the state the app allows (ads only without
 * premium): all of them at app start, the ones not enabled yet from a weather sync. A refresh
 * starts the SDK while ads are enabled, and checks whether it finished its initialisation (waiting up to
 * [REFRESH_WAIT_MILLIS] for its listener) and records it as enabled.
 */
object SdkStateRefresher {

    /** The SDKs whose initialisation a refresh confirmed. */
    private val enabled: MutableSet<Callback> = Collections.synchronizedSet(EnumSet.noneOf(Callback::class.java))

    private const val REFRESH_WAIT_MILLIS = 1024L

    fun isEnabled(sdk: Callback): Boolean = sdk in enabled

    private fun refresh(sdk: Callback, adsEnabled: Boolean) {
        if (!adsEnabled) return
        val app = LApplication.instance
        sdk.start(app)
        app.appScope.launch {
            if (withTimeoutOrNull(REFRESH_WAIT_MILLIS) { sdk.awaitCallback() } != null) enabled.add(sdk)
        }
    }

    fun refreshAll() {
        val lapp = LApplication.instance
        // Read once, so every posted refresh uses the value from posting time.
        val hasAdToken = lapp.areAdsEnabled()
        val values = Callback.entries
        val valueCount = values.size
        for (i in 0 until valueCount) {
            val collector = values[i]
            // Posts are staggered 1024 ms apart starting at 256 ms: 256, 1280, 2304 ms and so on.
            LApplication.mainHandler.postDelayed(
                Runnable { refresh(collector, hasAdToken) },
                i * 1024L + 256L
            )
        }
    }

    /**
     * Posts delayed refreshes of the collectors that are not enabled, one after another.
     * @param resetAll uses a longer initial delay if true.
     */
    fun refreshOutdated(resetAll: Boolean) {
        val lapp = LApplication.instance
        val hasAdToken = lapp.areAdsEnabled()
        val baseDelay = if (resetAll) 1024L else 32L
        val values = Callback.entries
        val valueCount = values.size
        for (i in 0 until valueCount) {
            val collector = values[i]
            if (!isEnabled(collector)) {
                // Slots follow the entry index, so skipped collectors leave gaps: with resetAll
                // false, entries 0 and 2 run at 32 and 1056 ms.
                LApplication.mainHandler.postDelayed(
                    Runnable { refresh(collector, hasAdToken) },
                    i * 512L + baseDelay
                )
            }
        }
    }
}
