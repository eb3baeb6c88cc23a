/*
 * Decides when one ad unit should load again and tracks that load. loadAd asks shouldLoad, which
 * weighs the loading flag, a force flag and the subclass's validity window. onLoadFailed clears
 * the flag and reports to the tracker and onFinished. Each loader picks its backoff from its
 * network and joins a shared weak registry.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import app.core.ToStringBuilder
import locks.LockToken
import app.util4.AppUtils
import app.util4.Backoff
import app.util4.BackoffType
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import pl.bralavia.funnyweather.AdType

abstract class AdLoader(
    @JvmField val adUnitTag: String,
    adType: AdType?,
    @JvmField val adNetwork: AdLoader2,
    @JvmField val enabledCheck: () -> Boolean
) {
    /**
     * Elapsed-realtime timestamp of the last loaded ad; null means no ad yet, which makes
     * shouldLoad return true.
     */
    @JvmField
    var loadedAt: Long? = null

    @JvmField
    var loading = false

    @JvmField
    var onFinished: (() -> Unit)? = null

    @JvmField
    val retryTask = RetryTask(this, 0)

    @JvmField
    val tracker: AdLoadTracker

    @JvmField
    val backoff: Backoff

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    init {
        // WeakHashMap holds its keys weakly, so a loader drops out of this registry once nothing
        // else references it.
        instances[this] = null
        // when is exhaustive over AdLoader2, so a new network needs its own backoff here.
        backoff = when (adNetwork) {
            AdLoader2.DEFAULT -> Backoff(BackoffType.EXPONENTIAL, 2048, TimeUnit.MINUTES.toMillis(1))
            AdLoader2.INMOBI -> Backoff(BackoffType.LINEAR, 20001, TimeUnit.MINUTES.toMillis(1))
        }
        tracker = AdLoadTracker(adUnitTag, adType)
    }

    open fun loadAd(force: Boolean) {
        if (shouldLoad(force)) {
            tracker.onLoadStarted()
            // The flag stays false when enabledCheck reports false, so a disabled loader can be
            // asked to load again at once.
            loading = enabledCheck()
        }
    }

    /**
     * With a validity of 60000 ms and loadedAt 1000, this returns false at 61000 and true from
     * 61001, since the check is strictly greater than.
     */
    open fun shouldLoad(force: Boolean): Boolean {
        if (loading) return false
        if (force) return true
        val last = loadedAt ?: return true
        val validity = getValidityMillis()
        if (validity <= 0L) return false // a non-positive validity never expires
        val runningTime = SystemClock.elapsedRealtime() - last
        return runningTime > validity
    }

    open fun onAttached() {}
    open fun onDetached() {}

    abstract fun getValidityMillis(): Long

    open fun onLoadFailed() {
        loading = false
        tracker.onLoadFinished(true)
        onFinished?.invoke()
    }

    /**
     * Identity equality matches the inherited identity hashCode, so each loader is its own key in
     * instances.
     */
    final override fun equals(other: Any?): Boolean {
        return other === this
    }

    final override fun toString(): String {
        return ToStringBuilder("AdLoadMan", 26).apply {
            add(adUnitTag, "adUnitTag")
            // A set loadedAt reports loaded even while loading is also true.
            add(if (loadedAt != null) "loaded" else if (loading) "loading" else "idle", "state")
            addDebugInfo(this)
            add(AppUtils.formatDuration(getValidityMillis()), "adValidityMillis")
            add(backoff, "backoff")
            loadedAt?.let { last ->
                add("$last (" + AppUtils.formatDuration(SystemClock.elapsedRealtime() - last) + " ago)", "lastAdTime")
            }
        }.toString()
    }

    open fun addDebugInfo(builder: ToStringBuilder?) {}

    companion object {
        @JvmField
        val lock = LockToken()

        @JvmField
        val instances = WeakHashMap<AdLoader, Any?>()
    }
}
