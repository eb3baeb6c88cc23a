package pl.bralavia.funnyweather

import android.content.SharedPreferences
import messages.UiMessage
import pl.bralavia.funnyweather.support.LApplication
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Information messages waiting to be shown by MainActivity, oldest first. A shown message's id is stored in the
 * pref `ackMsgs` ([preferences]), and a message whose id is stored there is not queued again.
 */
object UiMessageQueue {
    private val queue = ConcurrentLinkedQueue<UiMessage>()

    val preferences: SharedPreferences
        get() = LApplication.instance.prefs

    /** Queues [message] unless it was already shown or is queued; returns whether it was queued. */
    fun offer(message: UiMessage): Boolean {
        val acked = preferences.getStringSet("ackMsgs", null)
        if (acked != null && message.id.toString() in acked) return false
        if (queue.any { it.id == message.id }) return false
        return queue.offer(message)
    }

    fun peek(): UiMessage? = queue.peek()

    fun poll(): UiMessage? = queue.poll()
}
