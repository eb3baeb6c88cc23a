package adstats

import android.os.SystemClock
import app.log.Logger2
import pl.bralavia.funnyweather.AdStats

/** Times the banner requests of one screen ([tag]) and adds them to [stats]. */
class AdRequestLogger(private val tag: String, private val stats: AdStats?) {
    private var startedAt: Long? = null

    fun requestStarted() {
        startedAt = SystemClock.elapsedRealtime()
        stats?.onRequest(tag)
    }

    fun requestSucceeded() {
        val millis = elapsed() ?: return
        if (Logger2.isDebugBuild) Logger2.debug(tag, "ad loaded in $millis ms")
        stats?.onResult(tag, true, millis)
    }

    /** With [finalizeStats] false the failure happened before the network was asked and is not timed. */
    fun requestFailed(finalizeStats: Boolean = true) {
        val millis = elapsed() ?: return
        if (finalizeStats) stats?.onResult(tag, false, millis)
    }

    private fun elapsed(): Long? {
        val start = startedAt ?: return null
        startedAt = null
        return SystemClock.elapsedRealtime() - start
    }
}
