package pl.bralavia.funnyweather

import app.log.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** How often rare events (a workaround running ...) happened in this process, counted by name. */
object Stats {
    private val counts = ConcurrentHashMap<String, AtomicInteger>()

    /** Counts one more [key]; [source] is the log tag the new count is logged under. */
    @JvmStatic
    fun record(key: String, source: String): Int {
        val count = counts.computeIfAbsent(key) { AtomicInteger() }.incrementAndGet()
        Logger2.debug(source, "stat $key: $count")
        return count
    }
}
