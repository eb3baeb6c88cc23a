/*
 * Tallies requests and outcomes per tag; either method creates a tag's entry on first use, and
 * every method locks this instance.
 */
package pl.bralavia.funnyweather

/** Banner request counts of this process, per screen tag. */
class AdStats {
    class Entry {
        var requests = 0
        var loaded = 0
        var failed = 0
        /**
         * Summed over both loaded and failed results, so the average per result is totalMillis /
         * (loaded + failed).
         */
        var totalMillis = 0L
    }

    private val entries = HashMap<String, Entry>()

    @Synchronized
    fun onRequest(tag: String) {
        entries.getOrPut(tag) { Entry() }.requests++
    }

    @Synchronized
    fun onResult(tag: String, success: Boolean, millis: Long) {
        val entry = entries.getOrPut(tag) { Entry() }
        if (success) entry.loaded++ else entry.failed++
        entry.totalMillis += millis
    }

    @Synchronized
    fun get(tag: String): Entry? = entries[tag]

    companion object {
        @JvmStatic
        val shared = AdStats()
    }
}
