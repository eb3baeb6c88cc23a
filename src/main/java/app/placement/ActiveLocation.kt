package app.placement

import android.os.SystemClock
import app.ads.AdLoader
import app.ads.AdLoader2
import java.util.concurrent.TimeUnit
import reporting.ErrorReporter

/**
 * A placement of interstitial ads; [WHOLE_APP] is the app-wide one (shown e.g. when the user
 * switches the saved city). It holds the interstitial while ads are enabled and paces how often
 * one is shown.
 */
enum class ActiveLocation(@JvmField val adUnitName: String) {
    WHOLE_APP("inter");

    private var adHolder: InterstitialHolder? = null

    /** The activities that may show this placement's ads. */
    @JvmField
    val activities = PlacementActivities()

    /** elapsedRealtime of the last shown interstitial; null before the first one. */
    @JvmField
    var lastShownAt: Long? = null

    /** The holder of this placement's interstitial; null until [acquireAdHolder] made it. */
    fun holder(): InterstitialHolder? = adHolder

    /** The holder, made for the ad network chosen now on first use; null while ads are disabled. */
    fun acquireAdHolder(): InterstitialHolder? {
        val app = ErrorReporter.getApplication()
        if (!app.areAdsEnabled()) return null
        return adHolder ?: InterstitialHolder(this, app, AdLoader2.instance).also { adHolder = it }
    }

    /** The loader asked for a new ad when none could be shown. */
    val fallback: AdLoader?
        get() = adHolder?.adLoader

    /**
     * Whether an interstitial may be shown now: at most one per [MIN_SHOW_INTERVAL_MS], unless
     * [ignoreTime].
     */
    fun allowsShow(ignoreTime: Boolean): Boolean {
        if (ignoreTime) return true
        val last = lastShownAt ?: return true
        return SystemClock.elapsedRealtime() - last >= MIN_SHOW_INTERVAL_MS
    }

    private companion object {
        val MIN_SHOW_INTERVAL_MS = TimeUnit.MINUTES.toMillis(3)
    }
}
