package app.ideas

import android.os.Bundle
import app.log.Logger2
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.collections.ArrayDeque
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.QueuedEvent
import pl.bralavia.funnyweather.support.LApplication

/**
 * Sends one analytics hit of [helper], or buffers it while the helper is not initialised yet.
 * [name] is the final event name, [eventId] the raw one, only used in the drop warning.
 */
class AnalyticsEventTask(
    val helper: AnalyticsHelper,
    val name: String,
    val params: Bundle?,
    val eventId: String
) : Runnable {

    override fun run() {
        // Until the init flag is set, events are buffered instead of sent.
        val isInit = (helper.state as AtomicBoolean).get()
        if (!isInit) {
            // The queue is created on first use with capacity 16 and stored back on the
            // helper.
            @Suppress("UNCHECKED_CAST")
            val deque = (helper.queue as ArrayDeque<QueuedEvent>?) ?: ArrayDeque<QueuedEvent>(16)
                .also { helper.queue = it }
            // At most 32 events are buffered. The 33rd and any later ones are dropped and
            // only logged by their id.
            if (deque.size < 32) {
                deque.addLast(QueuedEvent(name, params))
            } else {
                Logger2.warn("AnalHits", "sendEvent: dropping event to be queued: $eventId", null)
            }
        } else {
            val context = LApplication.instance
            AnalyticsHelper.updateFirebaseKeys(helper, context)
            FirebaseAnalytics.getInstance(context).logEvent(name, params)

            // Once initialized, the current event is passed on first and buffered events
            // only after it.
            helper.flushPending(context)
        }
    }
}
