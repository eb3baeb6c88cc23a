package app.ads

import android.os.SystemClock
import pl.bralavia.funnyweather.AdType

/**
 * Counts the loads of one ad unit and times the one in flight. A tracker is active from a load's
 * start until it finishes or its slot is paused ([setActive] false).
 */
class AdLoadTracker(val adUnitTag: String, val adType: AdType?) {
    var active = false
        private set
    var loadCount = 0
        private set
    var failCount = 0
        private set
    private var startedAt = 0L

    /** Duration of the last finished load in ms; -1 before any finished. */
    var lastLoadMillis = -1L
        private set

    fun onLoadStarted() {
        loadCount++
        startedAt = SystemClock.elapsedRealtime()
        active = true
    }

    fun onLoadFinished(failed: Boolean) {
        if (failed) failCount++
        if (active) {
            lastLoadMillis = SystemClock.elapsedRealtime() - startedAt
        }
        active = false
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    override fun toString(): String =
        "AdLoadTracker{$adUnitTag ${adType?.key} loads=$loadCount fails=$failCount last=${lastLoadMillis}ms}"
}
