/*
 * Does OkHttp DNS lookups on pooled threads so that each caller waits at most 16384 ms. Every
 * lookup hands a completer to DnsLookupRunnable and blocks on its future. Worker threads are named
 * by DnsThreadFactory, and tasks that do not fit go to DnsRejectionHandler, which runs them on the
 * caller. Failures other than UnknownHostException are turned into UnknownHostException for the
 * hostname.
 */
package app.util2

import app.callbacks.DnsLookupRunnable
import app.futures.CallbackFuture
import okhttp3.Dns as DnsResolver
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

internal object ThreadedDnsResolver : DnsResolver {
    private val dnsExecutor: ThreadPoolExecutor
    internal val threadCounter = AtomicInteger()

    init {
        // The SynchronousQueue holds nothing, so each task needs a free thread or a new one up to
        // 128; beyond that the rejection handler runs it on the caller. Idle threads above the
        // single core thread end after 3 minutes.
        dnsExecutor = ThreadPoolExecutor(
                1,
                128,
                3, TimeUnit.MINUTES,
                SynchronousQueue(),
                DnsThreadFactory(),
                DnsRejectionHandler(),
        )
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val future =
            CallbackFuture.newCompleter<Any?>(true)

        dnsExecutor.execute(DnsLookupRunnable(future, hostname))
        try {
            // Waits 16*1024 = 16384 ms; the result is cast unchecked to the address list.
            return future.future.get(
                    16 * 1024.toLong(),
                    TimeUnit.MILLISECONDS,
            ) as List<InetAddress>
        } catch (caught: Throwable) {
            // Errors other than failure, timeout or interrupt pass through unchanged.
            if (caught !is ExecutionException && caught !is TimeoutException && caught !is InterruptedException) {
                throw caught
            } else {
                val e = caught as Exception
                // Cancels with interruption so the abandoned lookup does not keep waiting to
                // complete.
                future.future.cancel(true)
                // A lookup's own UnknownHostException is rethrown as is; anything else is wrapped
                // with the hostname so OkHttp sees a DNS failure.
                if (e.cause is UnknownHostException)
                    throw e.cause!!
                val ex = UnknownHostException(hostname)
                ex.initCause(e)
                throw ex
            }
        }
    }
}
