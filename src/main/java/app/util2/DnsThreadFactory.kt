/*
 * Names each DNS worker thread with a number taken from the resolver's shared counter, starting at
 * 1.
 */
package app.util2

import java.util.concurrent.ThreadFactory

internal class DnsThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val number = ThreadedDnsResolver.threadCounter.incrementAndGet()
        val name = "LFW_Downloader_DNS#$number"
        return Thread(runnable, name)
    }

}
