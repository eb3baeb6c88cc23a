package app.init

import android.os.Looper
import pl.bralavia.funnyweather.anr.AnrException
import pl.bralavia.funnyweather.anr.StackTraceChainLink
import threads.ThreadOrder
import java.util.TreeMap

/** AppInitializer's ANR role: the app's own ANR report, with the stacks of the watched, the main and the app's threads. */
object AnrExceptionFactory {
    // Chains the stack traces of the app's threads, plus the watched and the main thread.
    @JvmStatic
    fun createAnrException(watched: Thread, millis: Long, fatal: Boolean): AnrException {
        val prefixes = arrayOf("LFW", "DefaultDispatcher")
        val mainThread = Looper.getMainLooper().thread
        val comparator = ThreadOrder(watched, mainThread).reversed()
        val traces = TreeMap<Thread, Array<StackTraceElement>>(comparator)
        for ((thread, trace) in Thread.getAllStackTraces()) {
            val name = thread.name
            // Only threads whose names start with one of the prefixes are kept. An empty
            // prefix array would keep every thread.
            if (prefixes.isNotEmpty() && prefixes.none { name.startsWith(it) }) {
                continue
            }
            // Threads with an empty trace are dropped here, but the watched thread and the
            // main thread are added back below even when their traces are empty.
            if (trace.isNotEmpty()) {
                traces[thread] = trace
            }
        }
        // The watched thread may not match a prefix. It is still always part of the result.
        if (!traces.containsKey(watched)) {
            traces[watched] = watched.stackTrace
        }
        if (!traces.containsKey(mainThread)) {
            traces[mainThread] = mainThread.stackTrace
        }
        var link: StackTraceChainLink? = null
        // Each new link wraps the one built before it, so the thread visited last becomes the
        // head of the chain. Because the map's comparator is ThreadOrder reversed, reading the
        // chain from its head follows ThreadOrder's own order.
        for ((thread, trace) in traces) {
            val description = thread.name + " (state = " + thread.state + ")"
            link = StackTraceChainLink(description, trace, link)
        }
        return AnrException(watched.name, millis.toInt(), link)
    }
}
