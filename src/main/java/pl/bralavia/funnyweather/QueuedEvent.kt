package pl.bralavia.funnyweather

import android.os.Bundle

/** An analytics event held back until collection is switched on (AnalyticsHelper.flushPending). */
class QueuedEvent(val name: String, val params: Bundle?) {
    override fun toString(): String = "QueuedEvent(name=$name, params=$params)"
}
